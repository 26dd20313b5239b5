/*
 * IOException meaning no network was connected, keeping the NetworkCheckClient that raised it.
 */
package net.velvemex.server;

import java.io.IOException;

public class NoNetworkException extends IOException {

    final NetworkCheckClient client;

    public NoNetworkException(NetworkCheckClient client) {
        this.client = client;
    }
}
