// Stand-in for the OpenVPN for Android engine's launch helper (VPNLaunchHelper).
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.VpnProfile;

public class VPNLaunchHelper {
    /** Keeps the profile and starts the engine service for it. */
    public static void startOpenVpn(VpnProfile profile, Context context) {
        ProfileManager.getInstance(context).addProfile(profile);
        Intent intent = new Intent(context, OpenVPNService.class);
        intent.putExtra(OpenVPNService.EXTRA_PROFILE_UUID, profile.getUUIDString());
        context.startService(intent);
    }
}
