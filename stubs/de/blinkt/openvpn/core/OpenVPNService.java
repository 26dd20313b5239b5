// Stand-in for the OpenVPN for Android engine's VPN service: it reaches the profile's first TCP
// endpoint instead of running OpenVPN, and reports the states the real engine would.
package de.blinkt.openvpn.core;

import android.content.Intent;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import de.blinkt.openvpn.VpnProfile;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class OpenVPNService extends VpnService {
    static final String EXTRA_PROFILE_UUID = "de.blinkt.openvpn.profileUUID";
    private static final int CONNECT_TIMEOUT_MS = 3000;

    public class LocalBinder extends Binder {
        public OpenVPNService getService() {
            return OpenVPNService.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    // Both guarded by this; each start or stop begins a new generation, so an older attempt stays quiet.
    private Socket socket;
    private int generation;

    @Override
    public IBinder onBind(Intent intent) {
        if (intent != null && VpnService.SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        final String uuid = intent == null ? null : intent.getStringExtra(EXTRA_PROFILE_UUID);
        final VpnProfile profile = uuid == null ? null : ProfileManager.get(this, uuid);
        final int attempt;
        synchronized (this) {
            closeSocket();
            attempt = ++generation;
        }
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                connect(uuid, profile, attempt);
            }
        }, "OpenVPNService");
        thread.setDaemon(true);
        thread.start();
        return START_NOT_STICKY;
    }

    private void connect(String uuid, VpnProfile profile, int attempt) {
        VpnStatus.setConnectedVPN(uuid);
        VpnStatus.updateStateString("CONNECTING", "", 0, ConnectionStatus.LEVEL_START);
        Socket s = new Socket();
        synchronized (this) {
            if (attempt != generation) {
                return;
            }
            socket = s;
        }
        InetSocketAddress target = null;
        try {
            target = endpoint(profile);
            if (target == null) {
                throw new IOException("No TCP endpoint in profile");
            }
            s.connect(target, CONNECT_TIMEOUT_MS);
            synchronized (this) {
                if (socket != s) {
                    return;
                }
            }
            VpnStatus.updateStateString("CONNECTED", "Connected to " + target, 0, ConnectionStatus.LEVEL_CONNECTED);
        } catch (IOException e) {
            synchronized (this) {
                if (socket != s) {
                    return; // stopped or replaced meanwhile
                }
                closeSocket();
            }
            VpnStatus.updateStateString("WAIT", "No reply from " + target + ": " + e.getMessage(), 0,
                    ConnectionStatus.LEVEL_CONNECTING_NO_SERVER_REPLY_YET);
            VpnStatus.updateStateString("EXITING", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        }
    }

    /** The http-proxy if the profile has one, else its first TCP remote; null if neither. */
    private static InetSocketAddress endpoint(VpnProfile profile) {
        if (profile == null) {
            return null;
        }
        if (profile.proxyHost != null) {
            return new InetSocketAddress(profile.proxyHost, profile.proxyPort);
        }
        for (VpnProfile.Connection remote : profile.remotes) {
            // UDP remotes are skipped here, though the real engine can connect over UDP as well.
            if (remote.tcp) {
                return new InetSocketAddress(remote.host, remote.port);
            }
        }
        return null;
    }

    public boolean stopVPN(boolean replaceConnection) throws RemoteException {
        synchronized (this) {
            generation++;
            closeSocket();
        }
        VpnStatus.updateStateString("NOPROCESS", "", 0, ConnectionStatus.LEVEL_NOTCONNECTED);
        return true;
    }

    @Override
    public void onDestroy() {
        synchronized (this) {
            generation++;
            closeSocket();
        }
        super.onDestroy();
    }

    private synchronized void closeSocket() {
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
            socket = null;
        }
    }
}
