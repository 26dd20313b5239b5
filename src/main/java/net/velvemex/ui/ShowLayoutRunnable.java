/*
 * Runs on the UI thread after the delay and swaps visibility, making the layout invisible and the
 * spinner visible: the reverse of SpinnerManager's non-animated branch.
 */
package net.velvemex.ui;

import android.view.View;

class ShowLayoutRunnable implements Runnable {
    final DelayedShowTask task;

    ShowLayoutRunnable(DelayedShowTask delayedShowTask) {
        this.task = delayedShowTask;
    }

    @Override
    public void run() {
        task.owner.layout.setVisibility(View.INVISIBLE);
        task.owner.spinner.setVisibility(View.VISIBLE);
    }
}
