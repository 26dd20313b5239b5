/*
 * Holds the switch, icon and row views of one app row, looked up once when the row is inflated so
 * that binding doesn't repeat findViewById.
 */
package net.velvemex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;

import net.velvemex.R;

class AppInfoViewHolder extends RecyclerView.ViewHolder {

    final AppInfoAdapter adapter;

    Switch appSwitch;
    ImageView appIcon;
    View rowView;

    AppInfoViewHolder(AppInfoAdapter adapter, View itemView) {
        super(itemView);
        this.adapter = adapter;
        appSwitch = itemView.findViewById(R.id.app_info_switch);
        appIcon = itemView.findViewById(R.id.app_info_icon);
        rowView = itemView.findViewById(R.id.item_app_info);
    }
}
