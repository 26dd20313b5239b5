/*
 * Wraps one SharedPreferences with a typed getter and setter per key. Each write is its own edit
 * saved with apply, which writes asynchronously, so several setters in a row are not one atomic
 * change. Unset values read as defaults: -1 for protocols, 0 for times, true for first run and
 * empty strings for most text.
 */
package net.velvemex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.onesignal.OSNotification;

/**
 * The app's settings, one key per value. Values read under another name use the key they are
 * written under.
 */
public class PreferenceStore {
    /**
     * Keys are stored literally, so renaming one loses the values already saved under it.
     */
    private static final String CURRENT_OPENVPN_UUID = "CURRENT_OPENVPN_UUID";
    private static final String CURRENT_SERVER = "CURRENT_SERVER";
    private static final String DURATION = "DURATION";
    private static final String CURRENT_PROTOCOL = "CURRENT_PROTOCOL";
    private static final String SAVE_USER_SETTINGS = "SAVE_USER_SETTINGS";
    private static final String PROTOCOL = "PROTOCOL";
    /**
     * Only a prefix: the protocol number is appended, so protocol 2 uses PROTOCOL_SERVER_NAME_2.
     */
    private static final String PROTOCOL_SERVER_NAME = "PROTOCOL_SERVER_NAME_";
    private static final String LAST_UPDATE_TIME = "LAST_UPDATE_TIME";
    private static final String FIRST_RUN = "FIRST_RUN";
    private static final String APP_CLOSED_ON_EXIT = "APP_CLOSED_ON_EXIT";
    private static final String USERNAME = "USERNAME";
    private static final String PASSWORD = "PASSWORD";
    private static final String LAST_NOTIFICATION = "LAST_NOTIFICATION";

    private final Context context;
    private final SharedPreferences preferences;

    public PreferenceStore(Context context, SharedPreferences preferences) {
        this.context = context;
        this.preferences = preferences;
    }

    public String getProfileName() {
        // Reads the OpenVPN UUID key and gives null, not an empty string, when none was saved,
        // unlike the other string getters.
        return preferences.getString(CURRENT_OPENVPN_UUID, null);
    }

    public void setCurrentOpenVpnUuid(String uuid) {
        preferences.edit().putString(CURRENT_OPENVPN_UUID, uuid).apply();
    }

    public String getServerName() {
        return preferences.getString(CURRENT_SERVER, "");
    }

    public void setCurrentServer(String server) {
        preferences.edit().putString(CURRENT_SERVER, server).apply();
    }

    /**
     * Reads DURATION, which setDuration fills with a start time; 0 means nothing was stored.
     */
    public long getConnectionStartTime() {
        return preferences.getLong(DURATION, 0);
    }

    public void setDuration(long startTime) {
        preferences.edit().putLong(DURATION, startTime).apply();
    }

    /**
     * Writes the same key as setCurrentProtocol, so getCurrentProtocol returns the last tunnel
     * state written.
     */
    public void setTunnelState(int state) {
        setCurrentProtocol(state);
    }

    /**
     * CURRENT_PROTOCOL and PROTOCOL are separate keys; writing one leaves the other unchanged.
     */
    public int getCurrentProtocol() {
        return preferences.getInt(CURRENT_PROTOCOL, -1);
    }

    public void setCurrentProtocol(int protocol) {
        preferences.edit().putInt(CURRENT_PROTOCOL, protocol).apply();
    }

    /**
     * Same flag as isSaveUserSettings, which defaults to false.
     */
    public boolean isLoginSaved() {
        return isSaveUserSettings();
    }

    public boolean isSaveUserSettings() {
        return preferences.getBoolean(SAVE_USER_SETTINGS, false);
    }

    public void setSaveUserSettings(boolean save) {
        preferences.edit().putBoolean(SAVE_USER_SETTINGS, save).apply();
    }

    public int getProtocol() {
        return preferences.getInt(PROTOCOL, -1);
    }

    public void setProtocol(int protocol) {
        preferences.edit().putInt(PROTOCOL, protocol).apply();
    }

    public String getProtocolServerName(int protocol) {
        return preferences.getString(PROTOCOL_SERVER_NAME + protocol, "");
    }

    public void setProtocolServerName(int protocol, String name) {
        preferences.edit().putString(PROTOCOL_SERVER_NAME + protocol, name).apply();
    }

    public long getLastUpdateTime() {
        return preferences.getLong(LAST_UPDATE_TIME, 0);
    }

    public void setLastUpdateTime(long time) {
        preferences.edit().putLong(LAST_UPDATE_TIME, time).apply();
    }

    /**
     * Defaults to true, so a fresh install reads as a first run until setFirstRun(false) is
     * stored.
     */
    public boolean isFirstRun() {
        return preferences.getBoolean(FIRST_RUN, true);
    }

    public void setFirstRun(boolean firstRun) {
        preferences.edit().putBoolean(FIRST_RUN, firstRun).apply();
    }

    public boolean isAppClosedOnExit() {
        return preferences.getBoolean(APP_CLOSED_ON_EXIT, false);
    }

    public void setAppClosedOnExit(boolean closed) {
        preferences.edit().putBoolean(APP_CLOSED_ON_EXIT, closed).apply();
    }

    public String getUsername() {
        return preferences.getString(USERNAME, "");
    }

    public void setUsername(String username) {
        preferences.edit().putString(USERNAME, username).apply();
    }

    public String getPassword() {
        return preferences.getString(PASSWORD, "");
    }

    public void setPassword(String password) {
        preferences.edit().putString(PASSWORD, password).apply();
    }

    /**
     * Removes only the two credentials; SAVE_USER_SETTINGS keeps its value.
     */
    public void clearLogin() {
        preferences.edit().remove(USERNAME).remove(PASSWORD).apply();
    }

    public void saveNotification(OSNotification notification) {
        // A new Gson serializes the notification's fields by reflection, and getLastNotification
        // reads them back the same way.
        preferences.edit().putString(LAST_NOTIFICATION, new Gson().toJson(notification)).apply();
    }

    /** The last stored push message, or null when there is none. */
    public OSNotification getLastNotification() {
        String json = preferences.getString(LAST_NOTIFICATION, null);
        return json == null ? null : new Gson().fromJson(json, OSNotification.class);
    }

    public void clearLastNotification() {
        preferences.edit().remove(LAST_NOTIFICATION).apply();
    }
}
