/*
 * Receives each row toggle after the AppInfo's selected flag has been updated.
 */
package net.velvemex.adapter;

import net.velvemex.registry.AppInfo;

public interface AppSelectionListener {
    void onAppToggled(AppInfo info);
}
