/*
 * A timer task that moves back to the UI thread, where ShowLayoutRunnable swaps the owner's layout
 * for its spinner.
 */
package net.velvemex.ui;

import java.util.TimerTask;

class DelayedShowTask extends TimerTask {
    final SpinnerManager owner;

    DelayedShowTask(SpinnerManager spinnerManager) {
        this.owner = spinnerManager;
    }

    @Override
    public void run() {
        owner.activity.runOnUiThread(new ShowLayoutRunnable(this));
    }
}
