// Stand-in for the OpenVPN for Android engine's config parse error (obfuscated c_2).
package de.blinkt.openvpn.core;

public class c_2 extends Exception {
    private static final long serialVersionUID = 1L;

    public c_2(String message) {
        super(message);
    }
}
