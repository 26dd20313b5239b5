/*
 * Creates Retrofit ServerApi instances that all share one cookie store. The constructor installs
 * an accept-all CookieManager as the JVM-wide default and builds a 15-second-timeout OkHttp
 * client. getServerApi targets the fixed servers endpoint with that client. getServerApiForHost
 * targets HTTPS at a given address with a fresh HttpClientFactory client using the same cookies.
 * Both wrap their client in NetworkCheckClient and log at FULL level.
 */
package net.velvemex.server;

import android.content.Context;
import android.net.ConnectivityManager;

import com.squareup.okhttp.OkHttpClient;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.concurrent.TimeUnit;

import net.velvemex.interfaces.ServerApi;

import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class ServerApiProvider {

    private final OkHttpClient httpClient;
    /**
     * Given to both clients, so cookies from one endpoint are sent to the other wherever cookie
     * domain rules match.
     */
    private final CookieManager cookieManager;
    private final ConnectivityManager connectivity;

    private RestAdapter restAdapter;
    private ServerApi serverApi;
    private final Context context;

    public ServerApiProvider(Context context) {

        this.context = context;

        // Accept cookies
        cookieManager = new CookieManager();
        cookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
        // Installing the default makes this manager process-wide; constructing another provider
        // replaces it.
        CookieHandler.setDefault(cookieManager);

        // Connection settings
        httpClient = new OkHttpClient();
        httpClient.setReadTimeout(15000, TimeUnit.MILLISECONDS);
        httpClient.setConnectTimeout(15000, TimeUnit.MILLISECONDS);

        // Add cookie support to the custom http client
        httpClient.setCookieHandler(cookieManager);

        // Used to check for a network before each request
        connectivity = (ConnectivityManager) this.context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Each call builds a new RestAdapter and proxy and overwrites the stored fields, so callers
     * should keep the instance they get back.
     */
    public ServerApi getServerApi() {
        String endpoint = "http://servers.example";
        restAdapter = new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setClient(
                        // Do not connect if we know there is no network
                        new NetworkCheckClient(
                                new OkClient(httpClient),
                                connectivity
                        )
                )
                .build();

        serverApi = restAdapter.create(ServerApi.class);
        return serverApi;
    }

    public ServerApi getServerApiForHost(String address) {

        String endpoint = "https://" + address;

        // The factory client is new on every call, so connections are not shared between calls.
        // setCookieHandler returns the client, which lets the call chain.
        restAdapter = new RestAdapter.Builder()
                .setEndpoint(endpoint)
                .setClient(
                        // Do not connect if we know there is no network
                        new NetworkCheckClient(
                                new OkClient(
                                        HttpClientFactory.createClient(context)
                                                .setCookieHandler(cookieManager)
                                ),
                                connectivity
                        )
                )
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .build();

        serverApi = restAdapter.create(ServerApi.class);
        return serverApi;
    }
}
