/*
 * Maps a group number to server names. The constructor puts empty lists at groups 0, 1 and 2, so
 * ServerCatalog's fixed-group getters never return null.
 */
package net.velvemex.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

class NameGroupMap extends HashMap<Integer, List<String>> {
    final ServerCatalog owner;

    NameGroupMap(ServerCatalog owner) {
        this.owner = owner;
        put(2, new ArrayList<String>());
        put(0, new ArrayList<String>());
        put(1, new ArrayList<String>());
    }
}
