/*
 * Creates a standalone OkHttp client with 15-second read and connect timeouts. Its TLS setup uses
 * TrustAllManager and TrustAllHostnameVerifier in place of the platform defaults.
 * ServerApiProvider builds one of these for each host-specific API.
 */
package net.velvemex.server;

import android.content.Context;

import com.squareup.okhttp.OkHttpClient;

import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

// Creates an HTTP client that accepts any certificate and host name
public class HttpClientFactory {

    public static OkHttpClient createClient(Context context) {

        // Connection settings
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.setReadTimeout(15000, TimeUnit.MILLISECONDS);
        httpClient.setConnectTimeout(15000, TimeUnit.MILLISECONDS);

        try {
            // Create a trust manager that does not validate certificate chains
            final TrustManager[] trustAllCerts = new TrustManager[]{
                    new TrustAllManager()
            };

            final SSLContext sslContext = SSLContext.getInstance("SSL");
            // Null key managers mean the context offers no client certificate.
            sslContext.init(null, trustAllCerts, new SecureRandom());

            // Create an ssl socket factory with our all-trusting manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            httpClient.setSslSocketFactory(sslSocketFactory);
            httpClient.setHostnameVerifier(new TrustAllHostnameVerifier());
        } catch(Exception ex) {
            // A failure to create or initialise the SSL context is rethrown unchecked, so callers
            // never receive a client with half-applied TLS settings.
            throw new RuntimeException(ex);
        }

        return httpClient;
    }
}
