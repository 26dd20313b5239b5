/*
 * Orders AppInfo entries by label with String.compareTo, which is case-sensitive, so "Zoom" sorts
 * before "alarm". Passing anything but AppInfo makes the casts throw ClassCastException.
 */
package net.velvemex.server;

import java.util.Comparator;

import net.velvemex.registry.AppInfo;

class AppLabelComparator implements Comparator {

    final AppListManager manager;

    AppLabelComparator(AppListManager manager) {
        this.manager = manager;
    }

    @Override
    public int compare(Object a, Object b) {
        return compareLabels((AppInfo)a, (AppInfo)b);
    }

    public int compareLabels(AppInfo a, AppInfo b) {
        return a.label.compareTo(b.label);
    }
}
