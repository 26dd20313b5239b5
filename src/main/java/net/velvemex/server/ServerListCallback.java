/*
 * Retrofit callback for the server list request. On success it stores the raw body on the loader
 * and parses it as a fresh list. If parsing throws IllegalArgumentException, or the request fails,
 * it falls back to the stored list text it was given.
 */
package net.velvemex.server;

import net.velvemex.util.VelveMexUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class ServerListCallback implements Callback {

    final ServerListLoader loader;
    final String storedList;

    ServerListCallback(ServerListLoader loader, String storedList) {
        this.loader = loader;
        this.storedList = storedList;
    }

    @Override
    public void success(Object o, Response response) {
        handleResponse((Response)o, response);
    }

    public void handleResponse(Response result, Response response) {
        try {
            loader.serverListJson = VelveMexUtils.readResponseBody(result);
            // true marks the list as freshly fetched; the stored and bundled paths pass false.
            loader.parseServerList(loader.serverListJson, true);
        } catch(IllegalArgumentException ex) {
            ex.printStackTrace();
            // Fall back to the stored list
            loader.loadServerList(storedList);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        loader.loadServerList(storedList);
    }
}
