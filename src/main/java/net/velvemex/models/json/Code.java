/*
 * Three public string fields, read and written as-is by the JSON mapper.
 */
package net.velvemex.models.json;

/**
 * The login token's content, sent as JSON.
 */
public class Code {
    public String secret;
    public String user;
    public String pass;
}
