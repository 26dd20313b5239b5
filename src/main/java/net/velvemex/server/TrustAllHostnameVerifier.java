/*
 * Host name verifier whose verify returns true for every host and session; HttpClientFactory
 * installs it on the clients it builds.
 */
package net.velvemex.server;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

final class TrustAllHostnameVerifier implements HostnameVerifier {
    @Override
    public boolean verify(String host, SSLSession session) {
        return true;
    }
}
