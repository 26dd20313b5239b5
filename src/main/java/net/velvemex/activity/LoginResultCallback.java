/*
 * Receives the outcome of building a VPN profile for a login. A profile is handed to
 * configureProfile together with the chosen server and credentials. Otherwise the error is logged,
 * the progress dialog is closed and the error message is shown.
 */
package net.velvemex.activity;

import net.velvemex.models.ServerEndpoint;
import net.velvemex.profile.VpnProfileCallback;
import net.velvemex.profile.VpnProfileResult;

class LoginResultCallback implements VpnProfileCallback {
    final LoginActivity activity;
    final ServerEndpoint server;
    final String username;
    final String password;

    LoginResultCallback(LoginActivity activity, ServerEndpoint server, String username, String password) {
        this.activity = activity;
        this.server = server;
        this.username = username;
        this.password = password;
    }

    @Override
    public void onProfileResult(VpnProfileResult result) {
        // A null result is ignored entirely, which leaves any progress dialog open.
        if (result != null) {
            if (result.profile != null) {
                activity.configureProfile(result.profile, server, username, password);
            } else {
                // When profile is null, error must be set, because its stack trace and message are
                // read here.
                result.error.printStackTrace();
                activity.getDialogManager().dismissProgress();
                activity.getDialogManager().showMessage(result.error.getMessage());
            }
        }
    }
}
