/*
 * Runnable that reloads the app list through the settings activity's loader.
 */
package net.velvemex.activity;

class SettingRefreshTask implements Runnable {
    final SettingActivity activity;

    SettingRefreshTask(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.appListLoader.loadApps();
    }
}
