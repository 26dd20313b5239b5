/*
 * Runs after binding to OpenVpnService in mode 4 and checks whether a tunnel is already up. If
 * none is, the service is stopped and the listener hears that the request succeeded. If one is,
 * the service's external bundle becomes the session's connection info and the state listener is
 * notified. Exceptions go to the listener when it is set.
 */
package net.velvemex.models;

import android.content.Context;

import app.openconnect.core.OpenVpnService;

import net.velvemex.services.ServiceBoundListener;

class OpenVpnStatusCallback implements ServiceBoundListener {
    final VpnSession session;
    final Context context;
    OpenVpnStatusCallback(VpnSession session, Context context) {
        this.session = session;
        this.context = context;
    }

    @Override
    public void onConnected() {
        if(this.session.connectionInfo == null) {
            try {
                int state = this.session.openVpnServiceConnection.getService().getConnectionState();
				// state 5 means the service is connected
				if(state != 5) {
					this.session.stopOpenVpnService(this.context);
					// Unlike the error path, this call is not null-guarded, so bind must have
					// stored a listener first.
					this.session.listener.onSuccess();
				} else {
					OpenVpnService service = this.session.openVpnServiceConnection.getService();
					// The connection info comes straight from the running service rather than from
					// a stored profile.
					this.session.connectionInfo = service.getExternalBundle();
					this.session.notifyConnected();
				}
            } catch(Exception err) {
                if(this.session.listener != null)
                    this.session.listener.onError(err);
            }
        }
    }
}
