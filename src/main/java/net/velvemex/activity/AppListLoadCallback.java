/*
 * Receives the loaded app list, which may arrive on a worker thread. It hands the list to an
 * AppListUpdater posted to the activity's UI thread, along with the progress bar, layout and list
 * view it holds, because views must only be touched from the UI thread.
 */
package net.velvemex.activity;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;

import java.util.List;

import net.velvemex.registry.AppInfo;
import net.velvemex.server.AppListListener;

class AppListLoadCallback implements AppListListener {

    final SettingActivity settingsActivity;
    final ProgressBar progressBar;
    final ConstraintLayout layout;
    final RecyclerView recyclerView;

    AppListLoadCallback(SettingActivity activity, ProgressBar progressBar,
                              ConstraintLayout layout, RecyclerView recyclerView)
    {
        this.settingsActivity = activity;

        this.progressBar = progressBar;
        this.layout = layout;
        this.recyclerView = recyclerView;
    }

    @Override
    public void onAppsLoaded(List<AppInfo> result) {

        // Update the UI
        settingsActivity.runOnUiThread(new AppListUpdater(this, result));
    }
}
