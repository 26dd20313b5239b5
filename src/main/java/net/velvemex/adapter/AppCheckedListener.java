/*
 * Keeps an AppInfo's selected flag in step with its row switch and passes each toggle on to the
 * adapter's listener.
 */
package net.velvemex.adapter;

import android.widget.CompoundButton;

import net.velvemex.registry.AppInfo;

class AppCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final AppInfo item;
    final AppInfoAdapter adapter;

    AppCheckedListener(AppInfoAdapter adapter, AppInfo info) {
        this.adapter = adapter;
        this.item = info;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        item.selected = checked;
        adapter.listener.onAppToggled(item);
    }

}
