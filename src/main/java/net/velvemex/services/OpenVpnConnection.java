/*
 * ServiceBinding for the OpenConnect OpenVpnService, reached through its LocalBinder.
 */
package net.velvemex.services;

import android.os.IBinder;

import app.openconnect.core.OpenVpnService;

/**
 * Connection to the OpenConnect engine's service.
 */
public class OpenVpnConnection extends ServiceBinding<OpenVpnService> {

    public OpenVpnConnection(ServiceBoundListener listener) {
        super(listener);
    }

    @Override
    OpenVpnService serviceOf(IBinder binder) {
        return ((OpenVpnService.LocalBinder) binder).getService();
    }

    public OpenVpnService getService() {
        // Null until the first onServiceConnected, and kept after a disconnect.
        return service;
    }
}
