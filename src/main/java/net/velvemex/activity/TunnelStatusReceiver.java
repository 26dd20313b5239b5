/*
 * Listens for VPN status broadcasts on the tunnel screen and calls handleDisconnected when the
 * connection-state extra equals 6.
 */
package net.velvemex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class TunnelStatusReceiver extends BroadcastReceiver {
    final TunnelActivity activity;

    TunnelStatusReceiver(TunnelActivity tunnelActivity) {
        this.activity = tunnelActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The hasExtra check means a broadcast without a state is never read. Its MAX_VALUE
        // default could never match 6 anyway.
        if (intent.hasExtra("app.openconnect.connectionState")
                &&
                intent.getIntExtra("app.openconnect.connectionState", Integer.MAX_VALUE) == 6) {

            activity.handleDisconnected();
        }
    }
}
