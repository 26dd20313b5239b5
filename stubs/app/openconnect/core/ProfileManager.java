// Stand-in for the OpenConnect for Android engine's profile store (app.openconnect.core.ProfileManager).
package app.openconnect.core;

import android.content.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import app.openconnect.VpnProfile;

/**
 * Keeps the profiles in memory, by UUID.
 */
public class ProfileManager {
    private static Map<String, VpnProfile> profiles;

    public static synchronized void init(Context context) {
        if (profiles == null)
            profiles = new ConcurrentHashMap<>();
    }

    public static synchronized VpnProfile create(String host) {
        init(null);
        VpnProfile profile = new VpnProfile(host);
        profiles.put(profile.getUUID().toString(), profile);
        return profile;
    }

    public static synchronized VpnProfile get(String uuid) {
        return profiles == null || uuid == null ? null : profiles.get(uuid);
    }
}
