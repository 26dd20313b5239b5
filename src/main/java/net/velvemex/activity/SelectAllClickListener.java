/*
 * Toggles every app in the settings screen's selection list. If all apps are already selected, it
 * deselects them and turns the general switch off; otherwise it selects them all and turns the
 * switch on.
 */
package net.velvemex.activity;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import net.velvemex.server.AppListManager;

class SelectAllClickListener implements View.OnClickListener {
    final SettingActivity activity;
    final RecyclerView recyclerView;

    SelectAllClickListener(SettingActivity activity, RecyclerView recyclerView) {
        this.activity = activity;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onClick(View v) {
        if (activity.selectedApps.size() == AppListManager.countSelected(activity.selectedApps)) {
            AppListManager.deselectAll(activity.selectedApps);
            activity.generalSwitch.setChecked(false);
        } else {
            AppListManager.selectAll(activity.selectedApps);
            activity.generalSwitch.setChecked(true);
        }
        // The whole adapter is refreshed because any row's checked state may have changed.
        recyclerView.getAdapter().notifyDataSetChanged();
    }
}
