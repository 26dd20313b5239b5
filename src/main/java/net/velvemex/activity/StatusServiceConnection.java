/*
 * Once the OpenVPN status service is bound, caches the profile's password with it. It then resumes
 * the activity's start flow by calling onActivityResult with request code 2 and RESULT_OK. It
 * unbinds itself afterwards, whether or not the remote calls succeeded.
 */
package net.velvemex.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import de.blinkt.openvpn.core.IServiceStatus;

class StatusServiceConnection implements ServiceConnection {

    final VpnStartThread launcher;

    StatusServiceConnection(VpnStartThread launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {

        // asInterface wraps the raw binder so the calls below go through IServiceStatus.
        IServiceStatus vpnService = IServiceStatus.Stub.asInterface(service);
        try {

            // Cache the password for the profile
            vpnService.setCachedPassword(
                    launcher.activity.vpnProfile.getUUIDString(),
                    3,
                    launcher.activity.password
            );

            // Continue as if the VPN permission request had succeeded
            launcher.activity.onActivityResult(2, Activity.RESULT_OK, null);
        } catch(RemoteException ex) {
            ex.printStackTrace();
        }
        // This runs after the try, so a RemoteException still releases the binding.
        launcher.activity.unbindService(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName arg0) {
    }
}
