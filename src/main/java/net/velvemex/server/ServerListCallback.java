package net.velvemex.server;

import net.velvemex.util.VelveMexUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class ServerListCallback implements Callback {

    final ServerListLoader loader;
    final String settingsJson;

    ServerListCallback(ServerListLoader loader, String json) {
        this.loader = loader;
        settingsJson = json;
    }

    @Override
    public void success(Object o, Response response) {
        handleResponse((Response)o, response);
    }

    public void handleResponse(Response result, Response response) {
        try {
            loader.serverListJson = VelveMexUtils.readResponseBody(result);
            loader.parseServerList(loader.serverListJson, true);
        } catch(IllegalArgumentException ex) {
            ex.printStackTrace();
            // Fall back to the stored list
            loader.loadServerList(settingsJson);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        loader.loadServerList(settingsJson);
    }
}
