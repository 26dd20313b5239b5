/*
 * ApiResponseMapper copies the header fields onto the ServerCatalog and groups the server items by
 * type.
 */
package net.velvemex.xml;

import java.util.List;

/**
 * The server list's root element; its repeated server elements form the list.
 */
public class ServerListResponse {
    public String name;
    public int level;
    public boolean enabled;
    public String message;
    public List<ServerItem> server;
}
