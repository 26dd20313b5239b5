/*
 * Session callback for TunnelActivity. Both success and error end in returnToLogin; on error, the
 * stack trace is printed first.
 */
package net.velvemex.activity;

import net.velvemex.models.ConnectionListener;

class TunnelConnectionCallback implements ConnectionListener {
    final TunnelActivity activity;

    TunnelConnectionCallback(TunnelActivity tunnelActivity) {
        this.activity = tunnelActivity;
    }

    @Override
    public void onSuccess() {
        activity.returnToLogin();
    }

    @Override
    public void onError(Exception e) {
        e.printStackTrace();
        activity.returnToLogin();
    }
}
