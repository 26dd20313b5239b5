/*
 * ServiceBinding for OpenVPNService that reaches the service through its LocalBinder and offers
 * stopVpn on it.
 */
package net.velvemex.services;

import android.os.IBinder;
import android.os.RemoteException;

import de.blinkt.openvpn.core.OpenVPNService;

/**
 * Connection to the OpenVPN engine's service.
 */
public class AidlVpnConnection extends ServiceBinding<OpenVPNService> {

    public AidlVpnConnection(ServiceBoundListener listener) {
        super(listener);
    }

    @Override
    OpenVPNService serviceOf(IBinder binder) {
        // Works only with OpenVPNService.LocalBinder; any other binder makes this cast throw
        // ClassCastException.
        return ((OpenVPNService.LocalBinder) binder).getService();
    }

    /** Stops the engine's tunnel; does nothing before the service was bound. */
    public void stopVpn() throws RemoteException {
        if (service != null) {
            service.stopVPN(false);
        }
    }
}
