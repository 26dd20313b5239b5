// Stand-in for the OpenVPN for Android engine's status service.
package de.blinkt.openvpn.core;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class OpenVPNStatusService extends Service {
    /** Cached passwords by profile UUID. */
    static final Map<String, String> cachedPasswords = Collections.synchronizedMap(new HashMap<String, String>());

    private final IServiceStatus.Stub binder = new IServiceStatus.Stub() {
        @Override
        public void setCachedPassword(String uuid, int type, String password) {
            // The type is ignored here, while the real engine keeps cached passwords apart by
            // type.
            cachedPasswords.put(uuid, password);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
