/*
 * Builds and stores the user's choice of which launchable apps use the VPN. loadApps merges
 * installed apps with the JSON saved under APPS_JSON in default shared preferences, sorts them by
 * label and hands them to the listener. The UI then flips selected flags, helped by the count and
 * select-all methods, and saveSelection writes back only the deselected apps. getExcludedPackages
 * repeats the merge without an instance and returns the deselected package names.
 */
package net.velvemex.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import net.velvemex.registry.AppInfo;
import net.velvemex.registry.AppSelectionStore;

public class AppListManager {

    private PackageManager packageManager;
    private AppListListener listener;
    private SharedPreferences preferences;
    /**
     * Filled by loadApps and read by saveSelection, so saveSelection has nothing to store until
     * loadApps has run. loadApps never clears the list, so a second call appends a second copy of
     * every app.
     */
    private List<AppInfo> apps = new ArrayList<>();

    public AppListManager(Context context, AppListListener appListListener) {
        packageManager = context.getPackageManager();
        listener = appListListener;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public void loadApps() {

        String savedApps = preferences.getString("APPS_JSON", "");

        List<ApplicationInfo> installed =
                packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        // store is null when no JSON has been saved; the check below then leaves savedPackages
        // null and every app selected.
        AppSelectionStore store =
                new Gson().fromJson(savedApps, AppSelectionStore.class);

        HashMap<String, AppInfo> savedPackages = store != null ? store.apps : null;

        for (ApplicationInfo packageInfo : installed) {
            try {

                // getPackageInfo is called only to throw NameNotFoundException for a package
                // removed since the list was taken; the catch then skips that package.
                packageManager.getPackageInfo(packageInfo.packageName, 0);

                // Ignore all apps that cannot be launched
                if (packageManager.getLaunchIntentForPackage(packageInfo.packageName) != null) {

                    // A stored selection overrides the default
                    boolean selected = true;
                    // Only deselected apps are saved. An app missing from the map, such as one
                    // installed after the last save, therefore stays selected.
                    if (savedPackages != null) {
                        AppInfo storedEntry = savedPackages.get(packageInfo.packageName);
                        if (storedEntry != null) {
                            selected = storedEntry.selected;
                        }
                    }

                    AppInfo appInfo = new AppInfo(getAppLabel(packageManager, packageInfo),
                            packageInfo.packageName,
                            selected);

                    apps.add(appInfo);
                    // Re-sorting after each add means the list is always in label order when the
                    // listener receives it.
                    Collections.sort(apps, new AppLabelComparator(this));
                }
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            }
        }

        // Deliver result
        listener.onAppsLoaded(apps);
    }

    // Packages of launchable apps the user deselected
    public static HashSet<String> getExcludedPackages(Context context) {
        // Uses a local list rather than the apps field, because this method is static.
        List<AppInfo> apps = new ArrayList<>();

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        PackageManager packageManager = context.getPackageManager();

        String savedApps = preferences.getString("APPS_JSON", "");

        List<ApplicationInfo> installed =
                packageManager.getInstalledApplications(PackageManager.GET_META_DATA);

        AppSelectionStore store = new Gson().fromJson(savedApps, AppSelectionStore.class);
        HashMap<String, AppInfo> savedPackages = store != null ? store.apps : null;

        for (ApplicationInfo packageInfo : installed) {
            try {

                packageManager.getPackageInfo(packageInfo.packageName, 0);

                // Ignore all apps that cannot be launched
                if (packageManager.getLaunchIntentForPackage(packageInfo.packageName) != null) {

                    // A stored selection overrides the default
                    boolean selected = true;
                    if (savedPackages != null) {
                        AppInfo storedEntry = savedPackages.get(packageInfo.packageName);
                        if (storedEntry != null) {
                            selected = storedEntry.selected;
                        }
                    }

                    AppInfo appInfo = new AppInfo(getAppLabel(packageManager, packageInfo),
                            packageInfo.packageName,
                            selected);

                    // Unlike loadApps, nothing is sorted here, since only a set of names is
                    // returned.
                    apps.add(appInfo);
                }
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            }
        }

        // Mark as excluded all the unselected ones
        HashSet<String> excluded = new HashSet<>();
        // For example, apps A selected, B deselected and C deselected produce the set {B, C}.
        for (AppInfo app : apps) {
            if (!app.selected) {
                excluded.add(app.packageName);
            }
        }

        return excluded;
    }

    public void saveSelection() {

        // Selected apps are left out on purpose: loadApps treats a missing entry as selected, so
        // each app's choice still round-trips.
        HashMap<String, AppInfo> hashMap = new HashMap<>();
        for (AppInfo app : apps) {
            if (!app.selected) {
                hashMap.put(app.packageName, app);
            }
        }

        // Persist as JSON
        Gson gson = new Gson();
        AppSelectionStore store = new AppSelectionStore();
        store.apps = hashMap;

        String json = gson.toJson(store);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("APPS_JSON", json);
        // apply writes to disk asynchronously but updates the in-memory preferences at once, so a
        // read right after already sees the new JSON.
        editor.apply();
    }

    private static String getAppLabel(PackageManager packageManager, ApplicationInfo packageInfo) {
        return packageManager.getApplicationLabel(packageInfo).toString();
    }

    /**
     * Counts entries whose flag is set; for example, flags true, false, true give 2.
     */
    public static int countSelected(List<AppInfo> mApps) {
        int n = 0;
        for (AppInfo app : mApps) {
            if (app.selected) {
                n++;
            }
        }
        return n;
    }

    /**
     * Changes the given AppInfo objects in place, so any adapter sharing them sees the change;
     * nothing is stored until saveSelection runs.
     */
    public static void deselectAll(List<AppInfo> mApps) {
        for (AppInfo app : mApps) {
            if (app.selected) {
                app.selected = false;
            }
        }
    }

    /**
     * Same in-place change as deselectAll, setting every flag back to true.
     */
    public static void selectAll(List<AppInfo> mApps) {
        for (AppInfo app : mApps) {
            if (!app.selected) {
                app.selected = true;
            }
        }
    }
}
