package net.velvemex.services;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import app.openconnect.core.OpenVpnService;

/**
 * Connection to the OpenConnect engine's service.
 */
public class OpenVpnConnection implements ServiceConnection {
    private final ServiceBoundListener listener;
    private OpenVpnService service;
    private boolean bound;

    public OpenVpnConnection(ServiceBoundListener listener) {
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((OpenVpnService.LocalBinder) binder).getService();
        bound = true;
        if (listener != null) {
            listener.onConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        bound = false;
    }

    public OpenVpnService getService2() {
        return service;
    }

    public boolean isBound() {
        return bound;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }
}
