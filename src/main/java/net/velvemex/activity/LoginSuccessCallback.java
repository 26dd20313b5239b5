/*
 * After a successful login check, saves the current selection and binds to the app's VPN service
 * with auto-create. Only when binding returns true does it ask the service to start with the
 * selected server, credentials and website URL.
 */
package net.velvemex.activity;

import android.content.Context;
import android.content.Intent;

import net.velvemex.services.VelveMexService;

class LoginSuccessCallback implements ResultListener {
    final LoginActivity activity;

    LoginSuccessCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(String message) {
        activity.persistSelection();
        Intent intent = new Intent(activity.getApplicationContext(), VelveMexService.class);
        if (activity.bindService(intent, activity.serviceConnection, Context.BIND_AUTO_CREATE)) {
            activity.serviceConnection.getService().start(activity.selectedServer,
                    activity.username, activity.password, activity.websiteUrl);
        }
    }
}
