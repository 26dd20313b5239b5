/*
 * Immutable username and password pair, fixed at construction and exposed as public final fields.
 */
package net.velvemex.models;

public class Credentials {
	public final String username;
	public final String password;

	public Credentials(String username, String password) {
		this.username = username;
		this.password = password;
	}
}
