/*
 * Keeps the activity's general switch and its selected count in step with activity.selectedApps
 * after every toggle in the list.
 */
package net.velvemex.activity;

import net.velvemex.registry.AppInfo;
import net.velvemex.server.AppListManager;

class AppSelectionHandler implements net.velvemex.adapter.AppSelectionListener {

    final SettingActivity activity;

    AppSelectionHandler(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAppToggled(AppInfo selected) {

        // The switch is on only when every app counts as selected; an empty list gives 0 == 0 and
        // turns it on.
        if (activity.selectedApps.size() == AppListManager.countSelected(activity.selectedApps)) {
            activity.generalSwitch.setChecked(true);
        } else {
            activity.generalSwitch.setChecked(false);
        }

        activity.showAppCount(AppListManager.countSelected(activity.selectedApps));
    }
}
