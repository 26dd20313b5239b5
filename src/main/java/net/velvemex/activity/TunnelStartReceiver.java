/*
 * Receives VelveMexService's "next.vpn.start_tunnel" result broadcast. It either launches the
 * chosen protocol in LoginActivity, or tears the service down and shows an error.
 */
package net.velvemex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.velvemex.R;
import net.velvemex.services.VelveMexService;

class TunnelStartReceiver extends BroadcastReceiver {
    final LoginActivity activity;

    TunnelStartReceiver(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Progress is dismissed first, so both branches leave no spinner behind.
        if (intent.getAction().equals("next.vpn.start_tunnel")) {
            activity.getDialogManager().dismissProgress();
            // Status 1 means the tunnel was created and is launched with the sent protocol.
            // Anything else stops VelveMexService and reports the error.
            if (intent.getExtras().getInt("CREATE_STATUS") == 1) {
                // The protocol extra is the server type that VelveMexService tunnelled.
                activity.startLaunchIntent(intent.getExtras().getInt("protocol"));
            } else {
                // The stop goes through the activity's own connection: bind, call requestStop on
                // the bound service, unbind, and then stopService.
                Intent tunnelIntent = new Intent(activity.getApplicationContext(), VelveMexService.class);
                activity.bindService(tunnelIntent, activity.serviceConnection, Context.BIND_AUTO_CREATE);
                activity.serviceConnection.getService().requestStop();
                activity.unbindService(activity.serviceConnection);
                // Cleared by hand because unbinding does not call onServiceDisconnected, which is
                // the only other place the flag drops.
                activity.serviceConnection.setBound(false);
                activity.stopService(new Intent(activity.getApplicationContext(), VelveMexService.class));
                activity.getDialogManager().showMessage(activity.getString(R.string.error_tunnel_not_created));
            }
        }
    }
}
