// Stand-in for the OpenVPN for Android engine's profile class (VpnProfile).
package de.blinkt.openvpn;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.UUID;

/**
 * One OpenVPN profile: what ConfigParser read from a config plus the login data the app adds.
 */
public class VpnProfile implements Serializable {
    private static final long serialVersionUID = 1L;

    /** One remote server: host, port and whether it is reached over TCP. */
    public static class Connection implements Serializable {
        private static final long serialVersionUID = 1L;
        public final String host;
        public final int port;
        public final boolean tcp;

        public Connection(String host, int port, boolean tcp) {
            this.host = host;
            this.port = port;
            this.tcp = tcp;
        }
    }

    private final UUID uuid = UUID.randomUUID();
    public String mUsername;
    public String mPassword;
    public String mName;
    /** Server name: host of the first remote (of the http-proxy when there is none). */
    public String mServerName;
    public String R;
    public String am_2;
    /** Packages of the apps excluded from the tunnel. */
    public HashSet<String> mAllowedAppsVpn = new HashSet<>();

    public final List<Connection> remotes = new ArrayList<>();
    public String proxyHost;
    public int proxyPort;
    /** "network [netmask [gateway [metric]]]" of each route directive. */
    public final List<String> routes = new ArrayList<>();
    public boolean authUserPass;
    /** Other directives (last one wins): name to its arguments, inline blocks to their content. */
    public final HashMap<String, String> options = new HashMap<>();

    /**
     * Checks the profile; returns no_error_found or the string resource of the problem.
     */
    public int checkProfile(Context context) {
        // Only remotes and credentials are checked here; the engine's checkProfile also checks
        // keys, certificates and other settings.
        if (remotes.isEmpty() && proxyHost == null) {
            return net.velvemex.R.string.error_no_remote;
        }
        // The app always logs in with a username and password.
        if (mUsername == null || mUsername.isEmpty() || mPassword == null || mPassword.isEmpty()) {
            return net.velvemex.R.string.error_no_credentials;
        }
        return net.velvemex.R.string.no_error_found;
    }

    public String getUUIDString() {
        return uuid.toString();
    }
}
