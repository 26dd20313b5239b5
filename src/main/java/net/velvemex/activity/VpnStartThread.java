/*
 * Starts the VPN off the UI thread for the login activity. When the activity's protocol is 3, it
 * first launches stunnel for the server and stops with a dialog if that fails. Then it binds to
 * OpenVPNStatusService through a StatusServiceConnection that continues the start.
 */
package net.velvemex.activity;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNStatusService;

import net.velvemex.R;
import net.velvemex.models.ServerEndpoint;
import net.velvemex.tunnel.process.StunnelManager;

class VpnStartThread extends Thread {

    final LoginActivity activity;
    private final ServerEndpoint server;

    VpnStartThread(LoginActivity activity, VpnProfile profile, ServerEndpoint server) {
        this.activity = activity;
        // The profile is stored on the activity at construction time, before run is ever called.
        activity.vpnProfile = profile;
        this.server = server;
    }

    @Override
    public void run() {

        if(activity.protocol == 3) {

            // Start stunnel so that tunneling works
            StunnelManager stunnelManager = new StunnelManager(server.getPort(), server.getLabel());
            // startWithOptions reports success as true, so the value is inverted to mean failure.
            boolean errors = !stunnelManager.startWithOptions(7080, false);

            if (errors) {
                // Dialogs belong to the UI thread
                activity.runOnUiThread(() -> {
                    activity.getDialogManager().dismissProgress();
                    activity.getDialogManager().showMessage(
                            activity.getString(R.string.unable_to_start_stunnel)
                    );
                });
                return;
            }
        }

        // Try to start OpenVPN
        Intent bindIntent = new Intent(activity, OpenVPNStatusService.class);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        activity.bindService(bindIntent, new StatusServiceConnection(this), Context.BIND_AUTO_CREATE);
    }
}
