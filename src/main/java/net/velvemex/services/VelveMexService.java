/*
 * start stores the credentials and runs createTunnel on a new thread. That method starts the
 * helper processes for the server type, builds the VPN interface, hands it to tun2socks and always
 * ends by broadcasting the outcome. requestStop ends the helpers through their pid files, stops
 * the relay and closes the interface. Activities bind with a plain intent and get LocalBinder,
 * while the system binds with SERVICE_INTERFACE.
 */
package net.velvemex.services;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.VpnService;
import android.os.Binder;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.socks.relay.core.server.SocksRelay;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.net.InetAddress;

import net.velvemex.models.ServerEndpoint;
import net.velvemex.server.AppListManager;
import net.velvemex.tunnel.process.DnsLauncher;
import net.velvemex.tunnel.process.ProxyLauncher;
import net.velvemex.tunnel.process.StunnelManager;
import net.velvemex.tunnel.process.Tun2SocksManager;
import net.velvemex.tunnel.process.ZebedeeManager;

/**
 * The VPN service of the SSL (0) and Tunnel (1) modes: starts the tunnel helpers, the VPN
 * interface and tun2socks, and reports the result as a "next.vpn.start_tunnel" broadcast.
 */
public class VelveMexService extends VpnService {
    private static final String TAG = "VelveMexService";
    /**
     * Folder the helpers' pid files are read from, each named <name>-vpn.pid.
     */
    private static final String PID_DIR = "/data/data/net.velvemex/";

    private final IBinder binder = new LocalBinder();
    private ServerEndpoint server;
    private String username;
    private String password;
    private String website;
    /**
     * volatile so that a read on another thread sees the latest write by start or requestStop.
     */
    private volatile boolean running;
    /**
     * Set by createTunnel on its worker thread and closed by requestStop; null before establish
     * and after a stop.
     */
    private ParcelFileDescriptor vpnInterface;

    public class LocalBinder extends Binder {
        public VelveMexService getService() {
            return VelveMexService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The system must get VpnService's own binder; every other bind, a null intent included,
        // gets the LocalBinder.
        if (intent != null && VpnService.SERVICE_INTERFACE.equals(intent.getAction())) {
            return super.onBind(intent);
        }
        return binder;
    }

    /**
     * Starts the tunnel for the server's protocol on a background thread.
     */
    public void start(final ServerEndpoint server, String username, String password, String website) {
        this.server = server;
        this.username = username;
        this.password = password;
        this.website = website;
        // Set before the tunnel exists, so getProfile returns the server while the helpers start,
        // and even if they fail.
        this.running = true;
        // Starting the helpers can block, so it runs off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                createTunnel(server);
            }
        }).start();
    }

    private void createTunnel(ServerEndpoint server) {
        int protocol = server.getType();
        // Any type other than 0 or 1 skips both branches, so ok stays false and the broadcast
        // reports status 0 while the interface is still built.
        boolean ok = false;
        if (protocol == 0) {
            ok = new StunnelManager(server.getPort(), server.getLabel()).start();
            // &= keeps ok true only if every step succeeded, yet each later step still runs after
            // an earlier failure.
            ok &= new DnsLauncher().start(true);
            // tun2socks' relay target is loopback at the stunnel listen port here, and at
            // zebedee's SOCKS port in Tunnel mode.
            ok &= new ProxyLauncher("127.0.0.1", String.valueOf(StunnelManager.listenPort), true).start();
        } else if (protocol == 1) {
            ZebedeeManager zebedee = new ZebedeeManager(server.getPort());
            ok = zebedee.startZebedee();
            ok &= zebedee.startZebedeeDns();
            ok &= new DnsLauncher().start(false);
            ok &= new ProxyLauncher("127.0.0.1", String.valueOf(ZebedeeManager.socksPort), false).start();
        }
        try {
            // Only the InetAddress overloads: the String ones are missing under Robolectric.
            Builder builder = new Builder()
                    .addAddress(InetAddress.getByAddress(new byte[]{10, 0, 10, 1}), 24)
                    .addRoute(InetAddress.getByAddress(new byte[]{0, 0, 0, 0}), 0)
                    .addDnsServer(InetAddress.getByAddress(new byte[]{10, 0, 10, 2}))
                    .setSession("VelveMex");
            // Each excluded package bypasses the VPN; one that is not installed is logged and
            // skipped, so the rest still apply.
            for (String packageName : AppListManager.getExcludedPackages(this)) {
                try {
                    builder.addDisallowedApplication(packageName);
                } catch (PackageManager.NameNotFoundException e) {
                    Log.e(TAG, "not installed: " + packageName);
                }
            }
            // Kept in vpnInterface so that requestStop can close it later.
            vpnInterface = builder.establish();
            new Tun2SocksManager().startTun2Socks(vpnInterface);
        } catch (Exception e) {
            Log.e(TAG, "unable to set up the VPN interface", e);
        }
        // Sent on every path, so the receiver always hears back: CREATE_STATUS is 1 when all
        // helpers started and 0 otherwise, and protocol is the server type.
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("next.vpn.start_tunnel")
                .putExtra("CREATE_STATUS", ok ? 1 : 0)
                .putExtra("protocol", protocol));
    }

    /**
     * Ends the helpers, the relay and the VPN interface that start launched.
     */
    public void requestStop() {
        // Each step stands alone, and killByPidFile logs its own failures, so one missing pid file
        // does not stop the rest.
        StunnelManager.killStunnel();
        killByPidFile("zebedee");
        killByPidFile("zebedee2");
        killByPidFile("pdnsd");
        killByPidFile("tun2socks");
        SocksRelay.stop();
        if (vpnInterface != null) {
            try {
                vpnInterface.close();
            } catch (IOException e) {
                Log.e(TAG, "unable to close the VPN interface", e);
            }
            // Cleared so that a second requestStop skips the close.
            vpnInterface = null;
        }
        running = false;
    }

    private static void killByPidFile(String name) {
        // Example: name "pdnsd" reads /data/data/net.velvemex/pdnsd-vpn.pid, and its first line,
        // trimmed, is parsed as the pid.
        try (BufferedReader reader = new BufferedReader(new FileReader(PID_DIR + name + "-vpn.pid"))) {
            android.os.Process.killProcess(Integer.parseInt(reader.readLine().trim()));
        } catch (Exception e) {
            Log.e(TAG, "unable to kill " + name + ": " + e);
        }
    }

    public boolean isRunning() {
        return running;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Returns the website argument last given to start.
     */
    public String getSessionToken() {
        return website;
    }

    public ServerEndpoint getProfile() {
        // Null before start and after requestStop, even though server still holds the last value.
        return running ? server : null;
    }
}
