/*
 * Fields filled by gson-xml from the login-failure XML, matched by name.
 */
package net.velvemex.xml;

/**
 * Why a login failed: type 1 shows the message, type 2 the message with its link.
 */
public class AuthFailedReasonResponse {
    public int type;
    public String message;
    public String link;
}
