/*
 * Runs after binding to VelveMexService in mode 1. It builds the session's connection info from
 * the service's username and password, with the session token stored as the domain. The endpoint
 * uses the current profile's host and port with type 1. It then notifies the session. Any
 * exception, including one from a missing profile, goes to the listener when one is set.
 */
package net.velvemex.models;

import net.velvemex.services.VelveMexService;
import net.velvemex.services.ServiceBoundListener;

class VelveMexConnectedCallback implements ServiceBoundListener {
    final VpnSession session;

    VelveMexConnectedCallback(VpnSession session) {
        this.session = session;
    }

    @Override
    public void onConnected() {
        if(this.session.connectionInfo == null) {
            try {
                VelveMexService service = this.session.velveMexConnection.getService();
                this.session.connectionInfo = new VpnConnectionInfo(
                        service.getUsername(), service.getPassword(),
                        service.getSessionToken(), new ServerEndpoint(
                        service.getProfile().getHost(), service.getProfile().getPort(), 1));
                this.session.notifyConnected();
            } catch(Exception err) {
                if(this.session.listener != null)
                    this.session.listener.onError(err);
            }
        }
    }
}
