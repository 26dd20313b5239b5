// Stand-in for the OpenConnect for Android engine's VPN profile (app.openconnect.VpnProfile).
package app.openconnect;

import java.io.Serializable;
import java.util.UUID;

/**
 * A server to connect to, as {@code host[:port]}, named by its own UUID.
 */
public class VpnProfile implements Serializable {
    private final String host;
    private final UUID uuid = UUID.randomUUID();

    public VpnProfile(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public UUID getUUID() {
        return uuid;
    }
}
