// Stand-in for the OpenVPN for Android engine's state listener (obfuscated bb).
package de.blinkt.openvpn.core;

public interface bb {
    void a(String state, String logmessage, int localizedResId, g level);

    /** The UUID of the profile being connected. */
    void f(String uuid);
}
