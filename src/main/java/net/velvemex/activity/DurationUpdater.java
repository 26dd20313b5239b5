/*
 * Ticks once a second on the activity's handler and rewrites the tunnel screen's elapsed-time text
 * from a fixed start time.
 */
package net.velvemex.activity;

import android.os.SystemClock;

import net.velvemex.R;

class DurationUpdater implements Runnable {
    final TunnelActivity activity;
    final long startTime;

    DurationUpdater(TunnelActivity tunnelActivity, long startTime) {
        this.activity = tunnelActivity;
        this.startTime = startTime;
    }

    @Override
    public void run() {
        // startTime must come from the SystemClock.uptimeMillis clock for this difference to be
        // the elapsed time.
        activity.elapsedMillis = SystemClock.uptimeMillis() - startTime;
        activity.totalMillis = activity.pausedMillis + activity.elapsedMillis;

        // Example: 3,725,000 ms gives 3725 % 60 = 5 seconds, 62 % 60 = 2 minutes and 1 hour, so
        // 1:02:05. Hours wrap after 24.
        int seconds = (int) (activity.elapsedMillis / 1000) % 60;
        int minutes = (int) (activity.elapsedMillis / (60 * 1000) % 60);
        int hours = (int) (activity.elapsedMillis / (60 * 60 * 1000) % 24);

        activity.durationView.setText(activity.getString(R.string.tunnel_duration, hours, minutes, seconds));
        // Reposts itself, so the chain keeps running until the handler's callbacks are removed.
        activity.handler.postDelayed(this, 1000);
    }
}
