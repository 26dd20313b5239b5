/*
 * Holds the SecretKey given at construction; decrypt ignores both its argument and the key.
 */
package net.velvemex.util;

import javax.crypto.SecretKey;

/*
 * The code hides its own strings with DES. Those hidden strings stay hidden: this cipher keeps its
 * key but decodes nothing, and decrypt always gives "".
 */
public class DesCipher {
    private final SecretKey key;

    public DesCipher(SecretKey key) {
        this.key = key;
    }

    /** Always the empty string; never throws. */
    public String decrypt(String text) {
        return "";
    }
}
