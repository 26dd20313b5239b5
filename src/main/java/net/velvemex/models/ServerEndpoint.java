/*
 * Serializable description of one server: host and port as strings, an integer type, a priority
 * that defaults to 0, and an optional label. The overloaded constructors fill different subsets of
 * these fields, and every one of them sets the type. The -1 initializer is therefore always
 * overwritten.
 */
package net.velvemex.models;

import java.io.Serializable;

public class ServerEndpoint implements Serializable {
	private String host;
	private String port;
	private int type = -1;
	private int priority = 0;
	private String label;

	public ServerEndpoint(String host, String port, int type) {
		this.host = host;
		this.port = port;
		this.type = type;
	}

	public ServerEndpoint(String host, String port, int priority, int type) {
		this.host = host;
		this.port = port;
		this.priority = priority;
		this.type = type;
		this.label = label;
	}


	public ServerEndpoint(String host, String port, int priority, int type, String label) {
		this.host = host;
		this.port = port;
		this.priority = priority;
		this.type = type;
		this.label = label;
	}

	public ServerEndpoint(String host, String port, int type, String label) {
		this.host = host;
		this.port = port;
		this.type = type;
		this.label = label;
	}

	public String getHost() {
		return this.host;
	}

	public String getPort() {
		return this.port;
	}

	public int getPriority() {
		return this.priority;
	}

	/**
	 * True only for type 0; every other type value gives false.
	 */
	public boolean isTcp() {
		return this.type == 0;
	}

	public int getType() {
		return this.type;
	}

	public String getLabel() {
		return this.label;
	}
}
