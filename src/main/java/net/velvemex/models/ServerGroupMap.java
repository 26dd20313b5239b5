/*
 * Endpoint counterpart of NameGroupMap: the constructor stores empty lists for groups 2, 0 and 1,
 * so ServerCatalog's fixed-group getters never see null.
 */
package net.velvemex.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class ServerGroupMap extends HashMap<Integer, List<ServerEndpoint>> {
    final ServerCatalog owner;

    ServerGroupMap(ServerCatalog owner) {
        this.owner = owner;
        put(2, new ArrayList<ServerEndpoint>());
        put(0, new ArrayList<ServerEndpoint>());
        put(1, new ArrayList<ServerEndpoint>());
    }
}
