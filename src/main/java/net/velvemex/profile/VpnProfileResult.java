/*
 * Result of building a VPN profile: on failure error is set and profile is null, on success the
 * reverse.
 */
package net.velvemex.profile;

import de.blinkt.openvpn.VpnProfile;

public class VpnProfileResult {

    public final Exception error;
    public final VpnProfile profile;

    public VpnProfileResult(Exception error, VpnProfile vpnProfile) {
        this.error = error;
        this.profile = vpnProfile;
    }
}
