/*
 * One-shot connection to OpenVpnService. Once bound, it hands the service the login credentials,
 * the website URL and the selected server. It then starts the service for the given profile's UUID
 * and unbinds.
 */
package net.velvemex.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.openconnect.VpnProfile;
import app.openconnect.core.OpenVpnService;

import net.velvemex.models.VpnConnectionInfo;

class VpnServiceConnection implements ServiceConnection {
    final LoginActivity activity;
    final VpnProfile profile;

    VpnServiceConnection(LoginActivity loginActivity, VpnProfile vpnProfile) {
        this.activity = loginActivity;
        this.profile = vpnProfile;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // This cast only works when the service runs in this process and returns its LocalBinder.
        OpenVpnService vpnService = ((OpenVpnService.LocalBinder) iBinder).getService();
        vpnService.setExternalBundle(new VpnConnectionInfo(
                activity.username,
                activity.password,
                activity.websiteUrl,
                activity.serverCatalog.getServersAt(activity.protocol).get(activity.serverListManager.getSelectedPosition())));

        Intent intent = new Intent(activity.getBaseContext(), OpenVpnService.class);
        intent.putExtra("app.openconnect.UUID", profile.getUUID().toString());
        // Starting the service before unbinding keeps it running after this connection is
        // released.
        activity.startService(intent);
        activity.unbindService(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        LoginActivity.setTunnelRunning(false);
    }
}
