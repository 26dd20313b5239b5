/*
 * Set by gson-xml by name; ApiResponseMapper uses type to pick the catalog group.
 */
package net.velvemex.xml;

/**
 * One server element of the server list.
 */
public class ServerItem {
    public String name;
    public String ip;
    public int port;
    public int type;
    public String label;
}
