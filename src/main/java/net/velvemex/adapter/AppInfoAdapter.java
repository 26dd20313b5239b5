/*
 * Shows one switch row per AppInfo, with its label, its selection and its app icon. Toggling a row
 * writes straight into that AppInfo and then notifies the AppSelectionListener, so the list passed
 * in holds the live selection state.
 */
package net.velvemex.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.velvemex.R;
import net.velvemex.registry.AppInfo;

public class AppInfoAdapter extends RecyclerView.Adapter {

    private List<AppInfo> apps;
    private PackageManager packageManager;
    /**
     * Package-private so that AppCheckedListener can call it.
     */
    AppSelectionListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every holder is an AppInfoViewHolder, which the cast in onBindViewHolder relies on.
        return createAppInfoViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindAppInfo((AppInfoViewHolder) viewHolder, position);
    }

    public AppInfoAdapter(Context context, List<AppInfo> apps, AppSelectionListener listener) {
        this.packageManager = context.getPackageManager();
        this.apps = apps;
        this.listener = listener;
    }

    public AppInfoViewHolder createAppInfoViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_app_info, parent, false);
        return new AppInfoViewHolder(this,view);
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public void bindAppInfo(AppInfoViewHolder viewHolder, int position) {
        AppInfo appInfo = apps.get(position);
        // The new listener replaces the recycled row's listener before setChecked runs, so
        // restoring the state can't change the previous item. If the state differs, onAppToggled
        // fires for this item with its unchanged value.
        viewHolder.appSwitch.setOnCheckedChangeListener(new AppCheckedListener(this, appInfo));
        viewHolder.appSwitch.setText(appInfo.label);
        viewHolder.appSwitch.setChecked(appInfo.selected);
        // If the package can't be found, Glide loads null, which leaves the icon empty and also
        // clears an icon left over from a recycled row.
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(appInfo.packageName, 0);
            Drawable icon = packageManager.getApplicationIcon(packageInfo.applicationInfo);
            com.bumptech.glide.Glide.with(viewHolder.rowView.getContext()).load(icon).into(viewHolder.appIcon);
        } catch(Exception e) {
            com.bumptech.glide.Glide.with(viewHolder.rowView.getContext()).load((Object)null).into(viewHolder.appIcon);
        }
    }
}
