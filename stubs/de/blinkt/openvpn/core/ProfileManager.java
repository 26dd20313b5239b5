// Stand-in for the OpenVPN for Android engine's profile store (ProfileManager).
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.SharedPreferences;

import de.blinkt.openvpn.VpnProfile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the profiles in memory, saves each as "<uuid>.vp" in the files directory and their UUIDs in
 * the "VPNList" preferences.
 */
public class ProfileManager {
    private static final String PREFS = "VPNList";
    private static final String KEY_LIST = "vpnlist";
    private static final String KEY_CONNECTED_UUID = "lastConnectedProfile";
    private static final String KEY_CONNECTED = "connected";

    // Guarded by ProfileManager.class.
    private static final Map<String, VpnProfile> profiles = new LinkedHashMap<>();
    private static ProfileManager instance;

    /** The first call loads the profiles stored by an earlier run. */
    public static synchronized ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
            for (String uuid : prefs(context).getStringSet(KEY_LIST, Collections.<String>emptySet())) {
                VpnProfile profile = load(context, uuid);
                if (profile != null) {
                    profiles.put(uuid, profile);
                }
            }
        }
        return instance;
    }

    public void addProfile(VpnProfile profile) {
        synchronized (ProfileManager.class) {
            profiles.put(profile.getUUIDString(), profile);
        }
    }

    /** Saves the profile as "<uuid>.vp". */
    public void saveProfile(Context context, VpnProfile profile) {
        File file = new File(context.getFilesDir(), profile.getUUIDString() + ".vp");
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(profile);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Saves the list of profile UUIDs. */
    public void saveProfileList(Context context) {
        HashSet<String> uuids;
        synchronized (ProfileManager.class) {
            uuids = new HashSet<>(profiles.keySet());
        }
        prefs(context).edit().putStringSet(KEY_LIST, uuids).apply();
    }

    /** Drops from memory the profiles that the stored list no longer names. */
    public void refreshVPNList(Context context) {
        Set<String> stored = prefs(context).getStringSet(KEY_LIST, Collections.<String>emptySet());
        synchronized (ProfileManager.class) {
            profiles.keySet().retainAll(stored);
        }
    }

    /** The profile with this UUID from memory, else from its file; null if there is none. */
    public static VpnProfile get(Context context, String uuid) {
        getInstance(context);
        synchronized (ProfileManager.class) {
            VpnProfile profile = profiles.get(uuid);
            if (profile == null && uuid != null && (profile = load(context, uuid)) != null) {
                profiles.put(uuid, profile);
            }
            return profile;
        }
    }

    /** Records the profile as the connected one. */
    public static void setConnectedVpnProfile(Context context, VpnProfile profile) {
        prefs(context).edit().putString(KEY_CONNECTED_UUID, profile.getUUIDString()).putBoolean(KEY_CONNECTED, true).apply();
    }

    /** Marks the connected profile as disconnected. */
    public static void setConntectedVpnProfileDisconnected(Context context) {
        prefs(context).edit().putBoolean(KEY_CONNECTED, false).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static VpnProfile load(Context context, String uuid) {
        File file = new File(context.getFilesDir(), uuid + ".vp");
        if (!file.isFile()) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
            return (VpnProfile) in.readObject();
        } catch (IOException | ClassNotFoundException | ClassCastException e) {
            e.printStackTrace();
            return null;
        }
    }
}
