/*
 * One launchable app in the VPN app picker, holding its display label, package name and a selected
 * flag that the UI toggles and that gets stored.
 */
package net.velvemex.registry;

// User might limit apps that connect to the VPN
public class AppInfo {

    public String label;
    public String packageName;
    public boolean selected;

    public AppInfo(String theLabel, String thePackageName, boolean sel) {
        label = theLabel;
        packageName = thePackageName;
        selected = sel;
    }

}
