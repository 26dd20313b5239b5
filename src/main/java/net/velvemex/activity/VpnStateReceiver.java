/*
 * Drives the login screen from VPN status broadcasts. Each connection-state code either leaves the
 * progress dialog as it is, changes its text, or ends the attempt. Codes 5, 6 and 7 end the
 * attempt, after which the progress dialog is closed and the stored profiles are cleared.
 */
package net.velvemex.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import net.velvemex.R;
import net.velvemex.registry.ServiceRegistry;
import net.velvemex.util.VelveMexUtils;

class VpnStateReceiver extends BroadcastReceiver {
    final LoginActivity activity;

    VpnStateReceiver(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra("app.openconnect.connectionState")) {
            int state = intent.getIntExtra("app.openconnect.connectionState", Integer.MAX_VALUE);
            // Stays true only for the codes that finish an attempt. For example, code 7 runs
            // checkAuthFailure, and then the block below dismisses progress and clears profiles.
            boolean clearLoader = true;
            switch (state) {
                // Code 4 changes the progress text to the connecting message and keeps the dialog
                // open.
                case 4:
                    activity.getDialogManager().showProgress(activity.getString(R.string.connecting_to_server));
                    clearLoader = false;
                    break;

                case 2:
                case 3:
                    clearLoader = false;
                    break;

                // Code 5 saves the selection and calls startLaunchIntent with the current protocol
                // before the loader is cleared.
                case 5:
                    activity.persistSelection();
                    activity.startLaunchIntent(activity.protocol);
                    break;

                case 1:
                    clearLoader = false;
                    break;

                case 6:
                    activity.getDialogManager().showMessage(activity.getString(R.string.error_unknown));
                    break;

                case 7:
                    activity.checkAuthFailure(activity.username, activity.password);
                    break;
                // Unknown codes are logged and leave the dialog as it is.
                default:
                    Log.i(LoginActivity.TAG, "unsupported state: " + state);
                    clearLoader = false;
                    break;
            }

            if (clearLoader) {
                activity.getDialogManager().dismissProgress();
                ServiceRegistry.getService(VelveMexUtils.class).clearProfiles();

            }
        }
    }
}
