// Stand-in for the OpenVPN for Android engine's status hub (obfuscated aw).
package de.blinkt.openvpn.core;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the engine's state reports to the registered listeners.
 */
public class aw {
    // Iteration works on a snapshot, so listeners may (un)register while being notified.
    private static final CopyOnWriteArrayList<bb> listeners = new CopyOnWriteArrayList<>();

    public static void a(bb listener) {
        listeners.addIfAbsent(listener);
    }

    public static void b(bb listener) {
        listeners.remove(listener);
    }

    public static void updateState(String state, String logmessage, int resId, g level) {
        for (bb listener : listeners) {
            listener.a(state, logmessage, resId, level);
        }
    }

    public static void setConnectedVPN(String uuid) {
        for (bb listener : listeners) {
            listener.f(uuid);
        }
    }
}
