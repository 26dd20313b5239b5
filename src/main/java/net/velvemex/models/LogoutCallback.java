/*
 * Handles the Retrofit reply to a logout request. Both success and failure call the session
 * listener's onSuccess, so the listener hears that the disconnect finished whatever the server
 * answered.
 */
package net.velvemex.models;

import retrofit.ResponseCallback;
import retrofit.RetrofitError;
import retrofit.client.Response;

class LogoutCallback extends ResponseCallback {
    final VpnSession session;

    LogoutCallback(VpnSession session) {
        this.session = session;
    }

    @Override
    public void success(Response response) {
        this.session.listener.onSuccess();
    }

    @Override
    public void failure(RetrofitError error) {
        this.session.listener.onSuccess();
    }
}
