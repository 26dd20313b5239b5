/*
 * Drives one VPN connection through three backends chosen by a mode number: VelveMexService for
 * modes 0 and 1, the AIDL-bound OpenVPNService for modes 2 and 3, and OpenVpnService for mode 4.
 * Callers first call connect, which records the mode and creates the matching service connection
 * with its callback. They then call bind, which stores the ConnectionListener and binds that
 * service. The callback fills connectionInfo and calls notifyConnected. Later, unbind and
 * disconnect act on whichever mode was chosen last.
 */
package net.velvemex.models;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.os.SystemClock;

import app.openconnect.core.OpenVpnService;

import de.blinkt.openvpn.core.ProfileManager;

import net.velvemex.activity.TunnelActivity;
import net.velvemex.server.ServerApiProvider;
import net.velvemex.services.AidlVpnConnection;
import net.velvemex.services.VelveMexConnection;
import net.velvemex.services.VelveMexService;
import net.velvemex.services.OpenVpnConnection;

/**
 * Handles the logic for the different VPN modes.
 */
public class VpnSession {
	/**
	 * Set by bind. It is package-private so the callback classes can report errors and logout
	 * completion through it.
	 */
	ConnectionListener listener = null;
	/**
	 * Set by connect and called through notifyConnected once connection info is ready.
	 */
	private ConnectionStateListener stateListener = null;
	private final static String TAG = VpnSession.class.getSimpleName();
	/**
	 * Stays -1 until connect picks a mode. bind, unbind and disconnect switch on it, and at -1 no
	 * case matches, so they do nothing.
	 */
	private int mode = -1;
	/** True if vpn is currently actively connected, false otherwise. */
	private static boolean connected = false;
	/**
	 * Filled by the bound callbacks, which act only while it is null. Every start method and
	 * disconnect reset it.
	 */
	VpnConnectionInfo connectionInfo = null;
	/**
	 * Uptime in milliseconds of the last notified connect, and 0 after disconnect.
	 */
	private long lastConnectTime = 0;
	/**
	 * Only the connection matching the current mode is created by connect. The others may be null
	 * or left over from an earlier mode.
	 */
	private AidlVpnConnection openVpnConnection = null;
	VelveMexConnection velveMexConnection = null;
	OpenVpnConnection openVpnServiceConnection = null;
	/**
	 * Created only in the VelveMex modes; disconnect uses it to send the logout request.
	 */
	private ServerApiProvider apiFactory = null;



	/**
	 * Starts connection process for desired VPN mode.
	 * @param context
	 * @param mode
	 */
	public void connect(Context context, int mode, String profileUuid, ConnectionStateListener listener) {
		this.stateListener = listener;
		switch(mode) {
			case 0:
				startVelveMexService(context);
				break;
			case 1:
				startVelveMex(context);
				break;
			case 2:
				startOpenVpnConnection(context, profileUuid);
				break;
			case 3:
				startOpenVpnFallback(context, profileUuid);
				break;
			case 4:
				startOpenVpnService(context);
				break;
			// Any other mode leaves the mode and connections untouched and reports a disconnect
			// immediately.
			default:
				if(listener != null)
					listener.onDisconnected();
				break;
		}
	}

	private void startOpenVpnConnection(Context context, String profileUuid) {
		this.connectionInfo = null;
		this.mode = 2;
		// The profile is not read here; OpenVpnStartTask loads it only after bind completes.
		this.openVpnConnection = new AidlVpnConnection(new OpenVpnStartTask(this, context, profileUuid));
	}

	private void startOpenVpnFallback(Context context, String profileUuid) {
		this.connectionInfo = null;
		this.mode = 3;
		this.openVpnConnection = new AidlVpnConnection(new OpenVpnBackupStartTask(this, context, profileUuid));
	}

	private void startVelveMex(Context context) {
		this.connectionInfo = null;
		this.mode = 1;
		// Needed later by disconnect for the logout call, which is why only the VelveMex modes
		// create it.
		this.apiFactory = new ServerApiProvider(context);
		this.velveMexConnection = new VelveMexConnection(new VelveMexConnectedCallback(this));
	}

	private void startVelveMexService(Context context) {
		this.connectionInfo = null;
		this.mode = 0;
		this.apiFactory = new ServerApiProvider(context);
		this.velveMexConnection = new VelveMexConnection(new VelveMexStatusCallback(this));
	}

	private void startOpenVpnService(Context context) {
		this.connectionInfo = null;
		this.mode = 4;
		this.openVpnServiceConnection = new OpenVpnConnection(new OpenVpnStatusCallback(this, context));
	}


	/**
	 * Records the time and the connected flag only when a state listener exists. Without one,
	 * connectionInfo is filled but nothing is marked connected.
	 */
	final void notifyConnected() {
		if(this.stateListener != null) {
			this.lastConnectTime = SystemClock.uptimeMillis();
			// The flag is static, so every VpnSession instance shares it.
			this.connected = true;
			stateListener.onConnected();
		}
	}


	/**
	 * Binds to the background service of the current mode.
	 * @param context
	 * @param listener
	 */
	public void bind(Context context, ConnectionListener listener) {
		this.listener = listener;
		// Must follow connect, which created the connection object this mode binds.
		switch(this.mode) {
            case 0:
            case 1:
			{
				Intent startIntent = new Intent(context, VelveMexService.class);
				context.bindService(startIntent, this.velveMexConnection, Context.BIND_AUTO_CREATE);
				break;
			}
			case 2:
			case 3:
			{
				Intent startIntent = new Intent(context, de.blinkt.openvpn.core.OpenVPNService.class);
				context.bindService(startIntent, this.openVpnConnection, Context.BIND_AUTO_CREATE);
				break;
			}
			case 4:
			{
				Intent startIntent = new Intent(context, OpenVpnService.class);
				context.bindService(startIntent, this.openVpnServiceConnection, Context.BIND_AUTO_CREATE);
				break;
			}
        }
	}

	/**
	 * Unbinds from the background service of the current mode.
	 * @param context
	 */
	public void unbind(Context context) {
		switch(this.mode) {
			case 0:
            case 1:
                // Unbind errors are printed and ignored, and the bound flag is cleared in finally,
                // so a later unbind does not try again.
                try {
					if(this.velveMexConnection.isBound()) {
						context.unbindService(this.velveMexConnection);
					}
	        	} catch(Exception err) {
	        		err.printStackTrace();
	        	} finally {
		        	this.velveMexConnection.setBound(false);
	        	}
                break;
            case 2:
            case 3:
            	// For these modes the bound flag is cleared only after an unbind call that did not
            	// throw.
            	if(this.openVpnConnection.isBound()) {
				    context.unbindService(this.openVpnConnection);
					this.openVpnConnection.setBound(false);
				}
				break;
			case 4:
				if(this.openVpnServiceConnection.isBound()) {
					context.unbindService(this.openVpnServiceConnection);
					this.openVpnServiceConnection.setBound(false);
				}
                break;
		}
	}

	public int getMode() {
		return this.mode;
	}

	/**
	 * Requests VPN service disconnect.
	 */
	public void disconnect(TunnelActivity context) {
		// The time and flag are cleared before any backend work, so the session stops reporting
		// connected even if a later step throws.
		this.lastConnectTime = 0;
		this.connected = false;
		switch(this.mode) {
			case 0:
            case 1:
				// Binds again to reach the running service, asks it to stop, unbinds and stops it.
				// A logout with the stored credentials is then sent, with the endpoint's port
				// string passed to getServerApiForHost.
				context.bindService(new Intent(context, VelveMexService.class), this.velveMexConnection, Context.BIND_AUTO_CREATE);
            	this.velveMexConnection.getService().requestStop();
            	context.unbindService(this.velveMexConnection);
            	this.velveMexConnection.setBound(false);
				context.stopService(new Intent(context, VelveMexService.class));
	        	// If the logout cannot even be set up, for example because connectionInfo or
	        	// apiFactory is null, the listener is still told it succeeded. A request that is
	        	// sent reports back through LogoutCallback.
	        	try {
		        	this.apiFactory.getServerApiForHost(this.connectionInfo.server.getPort()).logout(this.connectionInfo.username,
							this.connectionInfo.password, new LogoutCallback(this));
	        	} catch(Exception err) {
	        		err.printStackTrace();
					this.listener.onSuccess();
	        	}
                break;
            case 2:
            case 3:
	        	// Registers the activity for VpnStatus state updates and marks the connected
	        	// profile disconnected before asking the service to stop.
	        	de.blinkt.openvpn.core.VpnStatus.addStateListener(context);
            	ProfileManager.setConntectedVpnProfileDisconnected(context);

				// A RemoteException from stopVpn is printed, and the unbind and service stop still
				// run.
				try {
					this.openVpnConnection.stopVpn();
				} catch (RemoteException e) {
					e.printStackTrace();
				}
				context.unbindService(this.openVpnConnection);
				this.openVpnConnection.setBound(false);
				context.stopService(new Intent(context, de.blinkt.openvpn.core.OpenVPNService.class));
                break;
			case 4:
				// Mode 4 only stops the service here; it does not unbind or clear the bound flag.
				this.stopOpenVpnService(context);
        		break;
		}
		// Cleared for every mode, including unmatched ones, so the next bind callback builds fresh
		// info.
		this.connectionInfo = null;
	}

	/**
	 * Asks the bound service to stop its VPN when a connection object exists, then stops the
	 * service either way. OpenVpnStatusCallback also calls it when it finds no tunnel up.
	 */
	final void stopOpenVpnService(Context context) {
		if(openVpnServiceConnection != null) {
			this.openVpnServiceConnection.getService().stopVPN();
		}
		context.stopService(new Intent(context, OpenVpnService.class));
	}
}
