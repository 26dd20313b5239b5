/*
 * Subclasses differ only in serviceOf, which turns the binder into their service type.
 * onServiceConnected stores that result, so service is null until the first connection.
 */
package net.velvemex.services;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * A connection to a bound service: keeps the service and whether it is bound, and tells its
 * listener once connected. setBound never drops the service: callers use it right after binding
 * a connection that is already bound.
 */
public abstract class ServiceBinding<S> implements ServiceConnection {
    private final ServiceBoundListener listener;
    /**
     * Package-private so that subclasses can expose it through their own typed getters.
     */
    S service;
    private boolean bound;

    ServiceBinding(ServiceBoundListener listener) {
        this.listener = listener;
    }

    /** The service behind the binder that its onBind handed out. */
    abstract S serviceOf(IBinder binder);

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = serviceOf(binder);
        // The flag is set before the listener runs, so onConnected already sees isBound return
        // true.
        bound = true;
        if (listener != null) {
            listener.onConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Only the flag drops; service keeps the last connected instance.
        bound = false;
    }

    public boolean isBound() {
        return bound;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }
}
