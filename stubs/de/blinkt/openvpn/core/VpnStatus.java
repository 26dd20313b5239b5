// Stand-in for the OpenVPN for Android engine's status hub (VpnStatus).
package de.blinkt.openvpn.core;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Passes the engine's state reports to the registered listeners.
 */
public class VpnStatus {
    public interface StateListener {
        void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level);

        /** The UUID of the profile being connected. */
        void setConnectedVPN(String uuid);
    }

    // Iteration works on a snapshot, so listeners may (un)register while being notified.
    private static final CopyOnWriteArrayList<StateListener> listeners = new CopyOnWriteArrayList<>();

    public static void addStateListener(StateListener listener) {
        // A new listener hears nothing until the next report, while the real hub replays the last
        // known state to it at once.
        listeners.addIfAbsent(listener);
    }

    public static void removeStateListener(StateListener listener) {
        listeners.remove(listener);
    }

    public static void updateStateString(String state, String logmessage, int resId, ConnectionStatus level) {
        for (StateListener listener : listeners) {
            listener.updateState(state, logmessage, resId, level);
        }
    }

    public static void setConnectedVPN(String uuid) {
        for (StateListener listener : listeners) {
            listener.setConnectedVPN(uuid);
        }
    }
}
