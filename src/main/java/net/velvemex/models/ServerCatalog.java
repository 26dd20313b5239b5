/*
 * Holds one server catalog: endpoint lists and name lists kept per numeric group, plus a message,
 * an enabled flag, a label and a secure flag fixed at construction. Groups 0, 1 and 2 exist from
 * construction and are read through the main, backup and extra getters. Any other group number is
 * created lazily by getServersAt or getServerNamesAt. Every getter returns the stored list itself,
 * so callers fill the catalog by adding to what they get back.
 */
package net.velvemex.models;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServerCatalog {
    private String name;
    private int level;
    private boolean enabled;
    private String label;
    private final boolean secure;
    /**
     * Endpoints per group number, seeded by ServerGroupMap with empty lists for groups 0 to 2.
     */
    private HashMap<Integer, List<ServerEndpoint>> serversByGroup
            = new ServerGroupMap(this);
    /**
     * Names per group, seeded the same way; nothing here keeps a group's name list and endpoint
     * list the same length.
     */
    private HashMap<Integer, List<String>> namesByGroup = new NameGroupMap(this);
    private String message;

    public ServerCatalog(boolean secure) {
        this.secure = secure;
        // Starts as an empty string, so getMessage returns null only if setMessage is given null.
        this.message = "";
    }

    public List<ServerEndpoint> getServers() {
        return this.serversByGroup.get(0);
    }

    public List<ServerEndpoint> getBackupServers() {
        return this.serversByGroup.get(1);
    }

    public List<String> getServerNames() {
        return this.namesByGroup.get(0);
    }

    public List<String> getBackupServerNames() {
        return this.namesByGroup.get(1);
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public boolean isSecure() {
        return secure;
    }

    public List<ServerEndpoint> getExtraServers() {
        return serversByGroup.get(2);
    }

    public List<String> getExtraServerNames() {
        return namesByGroup.get(2);
    }

    /**
     * The argument is a group key, not the level field. A first request for group 5 stores a new
     * empty list, and later calls for 5 return that same list.
     */
    public List<String> getServerNamesAt(int level) {
        List<String> existing = namesByGroup.get(level);
        if(existing == null) {
            existing = new ArrayList<>();
            namesByGroup.put(level, existing);
        }
        return existing;
    }

    /**
     * Works like getServerNamesAt for endpoints, so an unseen group number gets a stored empty
     * list instead of null.
     */
    public List<ServerEndpoint> getServersAt(int level) {
        List<ServerEndpoint> existing = serversByGroup.get(level);
        if(existing == null) {
            existing = new ArrayList<>();
            serversByGroup.put(level, existing);
        }
        return existing;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
