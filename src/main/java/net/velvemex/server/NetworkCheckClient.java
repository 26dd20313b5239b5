/*
 * Wraps another Retrofit Client and passes each request on only when ConnectivityManager reports a
 * connected network. Otherwise it throws before any connection is attempted.
 */
package net.velvemex.server;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.IOException;

import retrofit.client.Client;
import retrofit.client.Request;
import retrofit.client.Response;

// Network checker. Prevents the client from trying to connect if there's no network available.
public class NetworkCheckClient implements Client {

    private final Client delegate;
    private final ConnectivityManager connectivity;

    public NetworkCheckClient(Client delegate, ConnectivityManager connectivity) {
        this.delegate = delegate;
        this.connectivity = connectivity;
    }

    @Override
    public Response execute(Request request) throws IOException {

        if (hasNetwork()) {
            return delegate.execute(request);
        }

        // NoNetworkException extends IOException, which Retrofit reports to callbacks as a
        // network-kind error.
        throw new NoNetworkException(this);
    }

    private boolean hasNetwork() {

        // getAllNetworkInfo can return null, in which case the method reports no network. One
        // connected entry of any type is enough to return true.
        NetworkInfo[] networkInfo = connectivity.getAllNetworkInfo();

        if(networkInfo != null) {
            for(NetworkInfo info : networkInfo) {
                if (info.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }

        return false;
    }
}
