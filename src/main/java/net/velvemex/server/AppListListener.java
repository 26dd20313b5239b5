/*
 * Receives the list of launchable apps once AppListManager has built it.
 */
package net.velvemex.server;

import java.util.List;

import net.velvemex.registry.AppInfo;

public interface AppListListener {
    void onAppsLoaded(List<AppInfo> result);
}
