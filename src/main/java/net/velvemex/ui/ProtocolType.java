/*
 * Pairs each protocol's label string resource with the int value passed to ProtocolListener.
 * Declaration order fixes the spinner order, so values are not ordinals: CISCO is ordinal 0 but
 * value 4.
 */
package net.velvemex.ui;

import android.content.Context;

import net.velvemex.R;

enum ProtocolType {
    CISCO(R.string.protocol_cisco, 4),
    OPEN_VPN(R.string.protocol_open_vpn, 2),
    SSL_VPN(R.string.protocol_ssl_vpn, 3),
    SSL(R.string.protocol_ssl, 0),
    TUNNEL(R.string.protocol_tunnel, 1);


    private final int labelRes;
    private final int value;

    ProtocolType(int labelRes, int value) {
        this.labelRes = labelRes;
        this.value = value;
    }

    public int getLabelRes() {
        return this.labelRes;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Compares against labels resolved in the given context; it returns the first match, or null
     * when no label matches.
     */
    public static ProtocolType fromLabel(String label, Context context) {
        for (ProtocolType type : values()) {
            if (context.getResources().getString(type.getLabelRes()).equals(label)) {
                return type;
            }
        }
        return null;
    }

    /**
     * Returns null for any value outside 0 to 4.
     */
    public static ProtocolType fromValue(int value) {
        for (ProtocolType pt : values()) {
            if (pt.getValue() == value) {
                return pt;
            }
        }
        return null;
    }
}
