/*
 * Immutable record of one connection: credentials, a domain string and the server endpoint. The
 * callbacks store either the session token or an empty string in domain.
 */
package net.velvemex.models;

public class VpnConnectionInfo {
	public final String username;
	public final String password;
	public final String domain;
	public final ServerEndpoint server;

	public VpnConnectionInfo(String username, String password, String domain, ServerEndpoint server) {
		this.username = username;
		this.password = password;
		this.domain = domain;
		this.server = server;
	}
}
