/*
 * Checked error for malformed base-64 input; its message starts with "bad base-64: ".
 */
package net.velvemex.codec;

public class Base64FormatException extends Exception {
    public Base64FormatException(String message) {
        super("bad base-64: " + message);
    }
}
