/*
 * Runnable that runs once the app list has loaded. It swaps the progress bar for the list layout,
 * gives the loaded items to both the settings activity and a new adapter, and then shows the
 * selected count.
 */
package net.velvemex.activity;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import net.velvemex.adapter.AppInfoAdapter;
import net.velvemex.server.AppListManager;

import java.util.List;

/**
 * Fills the app list once loading ends. It touches views, so it must run on the UI thread.
 */
class AppListUpdater implements Runnable {
    /**
     * Holds the settings activity and the views this update changes.
     */
    final AppListLoadCallback holder;
    final List items;

    AppListUpdater(AppListLoadCallback holder, List items) {
        this.holder = holder;
        this.items = items;
    }

    @Override
    public void run() {
        holder.progressBar.setVisibility(View.GONE);
        holder.layout.setVisibility(View.VISIBLE);
        // The same list instance is later changed in place by SelectAllClickListener.
        holder.settingsActivity.selectedApps = items;
        // The adapter gets the activity's selection listener, so each toggle in the list reaches
        // it.
        holder.recyclerView.setAdapter(new AppInfoAdapter(holder.settingsActivity.getBaseContext(), items, holder.settingsActivity.appSelectionListener));
        holder.recyclerView.setLayoutManager(new LinearLayoutManager(holder.settingsActivity.getApplicationContext()));
        // The count comes from AppListManager.countSelected over the same items the adapter shows.
        holder.settingsActivity.showAppCount(AppListManager.countSelected(items));
    }
}
