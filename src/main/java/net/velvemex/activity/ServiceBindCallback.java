/*
 * Runs once the activity's service connection reports that it is connected, and asks the bound
 * service whether it is running.
 */
package net.velvemex.activity;

import net.velvemex.services.ServiceReadyListener;

class ServiceBindCallback implements ServiceReadyListener {
    final LoginActivity activity;

    ServiceBindCallback(LoginActivity loginActivity) {
        this.activity = loginActivity;
    }

    @Override
    public void onConnected() {
        if (activity.serviceConnection.getService().isRunning()) {

        }
    }
}
