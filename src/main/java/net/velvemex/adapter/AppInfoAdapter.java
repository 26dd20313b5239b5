package net.velvemex.adapter;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.ei;
import android.support.v7.widget.fp;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import net.velvemex.R;
import net.velvemex.registry.AppInfo;

/**
 * The list is held, not copied, and toggling a row writes into its AppInfo, so the caller's list
 * reflects the selection.
 */
public class AppInfoAdapter extends ei {

    private List<AppInfo> apps;
    private PackageManager packageManager;
    AppSelectionListener listener;

    @Override
    public fp a(ViewGroup parent, int i) {
        return createViewHolder(parent, i);
    }

    @Override
    public void a(fp viewHolder, int position) {
        // The cast holds because createViewHolder is the only source of holders here.
        bindAppInfo((AppInfoViewHolder) viewHolder, position);
    }

    public AppInfoAdapter(Context context, List<AppInfo> apps, AppSelectionListener listener) {
        this.packageManager = context.getPackageManager();
        this.apps = apps;
        this.listener = listener;
    }

    public AppInfoViewHolder createViewHolder(ViewGroup parent, int i) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_app_info, parent, false);
        return new AppInfoViewHolder(this,view);
    }

    @Override
    public int a() {
        return apps.size();
    }

    public void bindAppInfo(AppInfoViewHolder viewHolder, int position) {
        AppInfo appInfo = apps.get(position);
        // The listener is replaced before setChecked, so restoring a recycled row's state fires
        // this row's listener, not the previous row's.
        viewHolder.appSwitch.setOnCheckedChangeListener(new AppCheckedListener(this, appInfo));
        viewHolder.appSwitch.setText(appInfo.label);
        viewHolder.appSwitch.setChecked(appInfo.selected);
        // Any failure, such as the package no longer being installed, falls back to the same image
        // call with a null source.
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(appInfo.packageName, 0);
            Drawable icon = packageManager.getApplicationIcon(packageInfo.applicationInfo);
            com.b.a.c_2.b(viewHolder.rowView.getContext()).a(icon).a(viewHolder.appIcon);
        } catch(Exception e) {
            com.b.a.c_2.b(viewHolder.rowView.getContext()).a((Object)null).a(viewHolder.appIcon);
        }
    }
}
