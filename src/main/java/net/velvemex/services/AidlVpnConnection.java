package net.velvemex.services;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import de.blinkt.openvpn.core.OpenVPNService;

/**
 * Connection to the OpenVPN engine's service.
 */
public class AidlVpnConnection implements ServiceConnection {
    private final ServiceBoundListener listener;
    private OpenVPNService service;
    private boolean bound;

    public AidlVpnConnection(ServiceBoundListener listener) {
        this.listener = listener;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        service = ((OpenVPNService.LocalBinder) binder).getService();
        bound = true;
        if (listener != null) {
            listener.onConnected();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        bound = false;
    }

    public OpenVPNService getService() {
        return service;
    }

    public boolean isBound() {
        return bound;
    }

    public void setBound(boolean bound) {
        this.bound = bound;
    }

    /** Stops the engine's tunnel; does nothing before the service was bound. */
    public void stopVpn() throws RemoteException {
        if (service != null) {
            service.stopVPN(false);
        }
    }
}
