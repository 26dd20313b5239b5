/*
 * X509TrustManager whose checks return without throwing, so every client and server chain passes,
 * and which lists no accepted issuers.
 */
package net.velvemex.server;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/**
 * Trusts every certificate: the provider's servers use a self-signed one.
 */
public class TrustAllManager implements X509TrustManager {

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // An empty array rather than null, for callers that iterate the issuers.
        return new X509Certificate[0];
    }
}
