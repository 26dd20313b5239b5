package net.velvemex.services;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Connection to {@link VelveMexService}. The service reference survives setBound(false), since
 * callers rebind an already bound connection and use the service right away.
 */
public class VelveMexConnection implements ServiceConnection {
    private final ServiceBoundListener listener;
    private VelveMexService service;
    private boolean bound;

    public VelveMexConnection(ServiceBoundListener listener) {
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((VelveMexService.LocalBinder) binder).getService();
        bound = true;
        if (listener != null) {
            listener.onConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        bound = false;
    }

    public VelveMexService getService() {
        return service;
    }

    public boolean isBound() {
        return bound;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }
}
