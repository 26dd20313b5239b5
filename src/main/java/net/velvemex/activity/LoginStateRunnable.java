package net.velvemex.activity;

import de.blinkt.openvpn.core.ConnectionStatus;

/**
 * Keeps the state arguments so handleStateChange can run later on whatever thread this is posted
 * to.
 */
class LoginStateRunnable implements Runnable {
    final LoginActivity activity;
    final String title;
    final String message;
    final int level;
    final ConnectionStatus state;

    LoginStateRunnable(LoginActivity loginActivity, String str, String str2, int i, ConnectionStatus level) {
        this.activity = loginActivity;
        this.title = str;
        this.message = str2;
        this.level = i;
        this.state = level;
    }

    @Override
    public void run() {
        activity.handleStateChange(title, message, level, state);
    }
}
