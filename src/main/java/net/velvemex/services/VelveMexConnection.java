/*
 * ServiceBinding that reaches VelveMexService through its LocalBinder.
 */
package net.velvemex.services;

import android.os.IBinder;

/**
 * Connection to VelveMexService, the service of the SSL and Tunnel modes.
 */
public class VelveMexConnection extends ServiceBinding<VelveMexService> {

    public VelveMexConnection(ServiceBoundListener listener) {
        super(listener);
    }

    @Override
    VelveMexService serviceOf(IBinder binder) {
        return ((VelveMexService.LocalBinder) binder).getService();
    }

    public VelveMexService getService() {
        // Null until connected, and kept after a disconnect.
        return service;
    }
}
