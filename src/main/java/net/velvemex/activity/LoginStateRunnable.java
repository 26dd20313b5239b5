/*
 * Captures one VPN state report (state, log text, localized resource id and connection level).
 * handleStateChange can then be called with it later, on whichever thread the runnable is posted
 * to.
 */
package net.velvemex.activity;

import de.blinkt.openvpn.core.ConnectionStatus;

class LoginStateRunnable implements Runnable {
    final LoginActivity activity;
    final String state;
    final String logMessage;
    final int localizedResId;
    final ConnectionStatus level;

    LoginStateRunnable(LoginActivity loginActivity, String state, String logMessage, int localizedResId, ConnectionStatus level) {
        this.activity = loginActivity;
        this.state = state;
        this.logMessage = logMessage;
        this.localizedResId = localizedResId;
        this.level = level;
    }

    @Override
    public void run() {
        activity.handleStateChange(state, logMessage, localizedResId, level);
    }
}
