/*
 * Receives the parsed ServerCatalog after each load, whether remote, stored or bundled.
 */
package net.velvemex.server;

import net.velvemex.models.ServerCatalog;

public interface ServerListListener {
    void onServerList(ServerCatalog result);
}
