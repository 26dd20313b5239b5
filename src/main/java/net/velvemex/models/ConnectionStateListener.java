/*
 * Receives VPN link changes, such as VpnSession calling onConnected once connection info is ready.
 */
package net.velvemex.models;

public interface ConnectionStateListener {
	void onConnected();
	void onDisconnected();
}
