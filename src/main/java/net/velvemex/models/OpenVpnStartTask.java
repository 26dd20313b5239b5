/*
 * Runs once the service binding for mode 2 is up. It loads the stored profile by its identifier
 * and stores its credentials as the session's connection info, with an empty domain. The endpoint
 * takes the profile name as host, the server name as port and type 2. It then notifies the
 * session, and any error goes to the listener when one is set.
 */
package net.velvemex.models;

import android.content.Context;

import de.blinkt.openvpn.core.ProfileManager;

import net.velvemex.services.ServiceBoundListener;

class OpenVpnStartTask implements ServiceBoundListener {
	final VpnSession session;
	final Context context;
	final String profile;

	OpenVpnStartTask(VpnSession session, Context context, String profile) {
		this.session = session;
		this.context = context;
		this.profile = profile;
	}

	@Override
	public void onConnected() {
		// Does nothing if connection info is already filled, so only the first completed bind
		// records it.
		if(this.session.connectionInfo == null) {
			try {
				de.blinkt.openvpn.VpnProfile profile = ProfileManager.get(this.context, this.profile);
				this.session.connectionInfo = new VpnConnectionInfo(
						profile.mUsername, profile.mPassword, "", new ServerEndpoint(
						profile.mName, profile.mServerName, 2));
				this.session.notifyConnected();
			} catch(Exception err) {
				if(this.session.listener != null)
					this.session.listener.onError(err);
			}
		}
	}
}
