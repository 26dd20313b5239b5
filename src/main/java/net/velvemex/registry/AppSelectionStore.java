/*
 * Keyed by package name; AppListManager fills it with deselected apps only.
 */
package net.velvemex.registry;

import java.util.HashMap;

// Object that will be serialized
public class AppSelectionStore {
    public HashMap<String, AppInfo> apps;
}
