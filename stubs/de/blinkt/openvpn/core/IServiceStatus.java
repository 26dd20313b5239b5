// Stand-in for the OpenVPN for Android engine's status service AIDL interface (plain Java, local binders only).
package de.blinkt.openvpn.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

public interface IServiceStatus {
    void setCachedPassword(String uuid, int type, String password) throws RemoteException;

    public static abstract class Stub extends Binder implements IServiceStatus {
        /** The binder itself when it is a local Stub, else null. */
        public static IServiceStatus asInterface(IBinder binder) {
            // AIDL-generated code would instead wrap a binder from another process in a proxy.
            return binder instanceof IServiceStatus ? (IServiceStatus) binder : null;
        }
    }
}
