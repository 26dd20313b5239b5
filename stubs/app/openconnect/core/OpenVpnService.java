// Stand-in for the OpenConnect for Android engine's VPN service (app.openconnect.core.OpenVpnService).
package app.openconnect.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import app.openconnect.VpnProfile;

import net.velvemex.models.VpnConnectionInfo;

/**
 * Started with the extra "app.openconnect.UUID" of a known profile, it drops any earlier
 * connection, reports connecting (4), then opens a TCP connection to the profile's
 * {@code host[:port]} (443 by default) and reports connected (5), or error (6) when that fails; a
 * start without a known profile does nothing. States go out as global
 * "app.openconnect.VPN_STATUS" broadcasts.
 */
public class OpenVpnService extends VpnService {
    private static final String TAG = "OpenConnect";
    private final IBinder binder = new LocalBinder();
    private VpnConnectionInfo externalBundle;
    private volatile int state;
    private Socket socket;
    private Thread attempt;

    public class LocalBinder extends Binder {
        public OpenVpnService getService() {
            return OpenVpnService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && SERVICE_INTERFACE.equals(intent.getAction()))
            return super.onBind(intent);
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final VpnProfile profile = intent == null ? null
                : ProfileManager.get(intent.getStringExtra("app.openconnect.UUID"));
        if (profile == null)
            return START_NOT_STICKY;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                connect(profile);
            }
        }, "openconnect");
        synchronized (this) {
            attempt = thread;
            closeQuietly(socket);
            socket = null;
        }
        thread.start();
        return START_NOT_STICKY;
    }

    private void connect(VpnProfile profile) {
        setState(4);
        Socket sock = new Socket();
        try {
            String host = profile.getHost();
            int port = 443;
            int colon = host.lastIndexOf(':');
            if (colon > 0 && host.indexOf(':') == colon) {
                port = Integer.parseInt(host.substring(colon + 1).trim());
                host = host.substring(0, colon);
            }
            // In this stub a plain TCP connection, timed out after 3 s, stands for the session;
            // the OpenConnect engine instead runs the OpenConnect protocol and sets up the VPN
            // interface.
            sock.connect(new InetSocketAddress(host.trim(), port), 3000);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "connect failed: " + e);
            closeQuietly(sock);
            finish(null);
            return;
        }
        finish(sock);
    }

    /** Keeps the socket and reports 5, or reports 6; nothing if stopVPN came in between. */
    private void finish(Socket sock) {
        synchronized (this) {
            if (attempt != Thread.currentThread()) {
                closeQuietly(sock);
                return;
            }
            attempt = null;
            socket = sock;
        }
        setState(sock != null ? 5 : 6);
    }

    private void setState(int newState) {
        state = newState;
        sendBroadcast(new Intent("app.openconnect.VPN_STATUS")
                .putExtra("app.openconnect.connectionState", newState));
    }

    public void setExternalBundle(VpnConnectionInfo info) {
        externalBundle = info;
    }

    public VpnConnectionInfo getExternalBundle() {
        return externalBundle;
    }

    public int getConnectionState() {
        return state;
    }

    public void stopVPN() {
        synchronized (this) {
            attempt = null;
            closeQuietly(socket);
            socket = null;
        }
        setState(6);
    }

    @Override
    public void onDestroy() {
        synchronized (this) {
            attempt = null;
            closeQuietly(socket);
            socket = null;
        }
        super.onDestroy();
    }

    private static void closeQuietly(Socket sock) {
        try {
            if (sock != null)
                sock.close();
        } catch (IOException ignored) {
        }
    }
}
