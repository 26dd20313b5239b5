/*
 * Checks the per-app settings screen end to end: fake apps are installed, the setting button is
 * clicked and the started SettingActivity is built. Its app list rows are Switch views read from
 * the RecyclerView's attached children. One app is switched off and the screen is left with back
 * so the choice is saved, and the stored APPS_JSON and excluded packages are printed. The screen
 * is then reopened, both "all" clicks leave nothing selected, and back and then the toolbar's up
 * button are each tried. Each attempt prints the refusal dialog and whether the screen finished.
 */
package net.velvemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.velvemex.activity.LoginActivity;
import net.velvemex.activity.SettingActivity;
import net.velvemex.server.AppListManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** From the start: the setting button, the app list, a deselected app saved, an empty choice refused. */
@RunWith(RobolectricTestRunner.class)
public class StartSettings {

    @Test
    public void settings() {
        // Installed before the login screen opens, so the package manager lists them when the
        // settings list loads.
        installApps();
        LoginActivity login = StartApp.openLogin();
        PackageManager pm = login.getPackageManager();
        System.out.print("installed:");
        for (ApplicationInfo app : pm.getInstalledApplications(0)) {
            // An app with no launch intent is marked, since only launchable apps were given a
            // launcher entry.
            System.out.print(" " + pm.getApplicationLabel(app) + (pm.getLaunchIntentForPackage(app.packageName) == null ? " (no launcher)" : ""));
        }
        System.out.println();
        ActivityController<SettingActivity> screen = openSettings(login);
        print(screen.get());
        System.out.println("-- switch off Mole Notes, then back");
        row(screen.get(), "Mole Notes").performClick();
        print(screen.get());
        // Back followed by stop and destroy, as on a device, is what gets the new choice saved
        // before the preferences are read.
        leave(screen);
        System.out.println("APPS_JSON: " + PreferenceManager.getDefaultSharedPreferences(login).getString("APPS_JSON", ""));
        System.out.println("excluded packages: " + AppListManager.getExcludedPackages(login));

        // Same login screen, so the reopened list is built from the choice just saved.
        screen = openSettings(login);
        System.out.println("-- opened again");
        print(screen.get());
        System.out.println("-- select all, select all again (none), then back, then up");
        Switch all = screen.get().findViewById(R.id.activity_setting_general_switch);
        all.performClick();
        // The second click of the general switch turns every row off, leaving an empty choice that
        // both exits should refuse.
        all.performClick();
        AppHost.pump();
        print(screen.get());
        screen.get().onBackPressed();
        printRefusal(screen.get());
        // Closed so the up attempt's print reflects only a dialog that up itself shows.
        ShadowDialog.getLatestDialog().dismiss();
        up(screen.get());
        printRefusal(screen.get());
    }

    /** Installs three launchable apps and one without a launcher entry. */
    static void installApps() {
        install("org.example.clock", "Zebra Clock", true);
        install("org.example.mail", "Ant Mail", true);
        install("org.example.notes", "Mole Notes", true);
        install("org.example.sync", "Sync Agent", false);
    }

    /**
     * Registers the package through the shadow; for a launchable app a MAIN/LAUNCHER resolve entry
     * for the package is added too, which lets getLaunchIntentForPackage return an intent.
     */
    static void install(String pkg, String label, boolean launchable) {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(info);
        if (launchable) {
            ResolveInfo launcher = new ResolveInfo();
            launcher.activityInfo = new ActivityInfo();
            launcher.activityInfo.packageName = pkg;
            launcher.activityInfo.name = pkg + ".MainActivity";
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
            shadowOf(pm).addResolveInfoForIntent(main, launcher);
        }
    }

    /** Clicks the login screen's setting button and opens the screen it starts, its list shown. */
    static ActivityController<SettingActivity> openSettings(LoginActivity login) {
        login.findViewById(R.id.activity_login_setting_btn).performClick();
        Intent started = shadowOf(login).getNextStartedActivity();
        ActivityController<SettingActivity> screen = Robolectric.buildActivity(SettingActivity.class, started).setup();
        // The list fills after setup, so this waits up to 10 s for the RecyclerView to have child
        // rows.
        AppHost.waitFor(() -> !rows(screen.get()).isEmpty(), 10000);
        return screen;
    }

    static List<Switch> rows(SettingActivity screen) {
        RecyclerView list = screen.findViewById(R.id.activity_setting_applist_recycler);
        List<Switch> rows = new ArrayList<>();
        // Only attached child views are read, so rows not laid out on screen are missing from the
        // result.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i).findViewById(R.id.app_info_switch));
        }
        return rows;
    }

    static Switch row(SettingActivity screen, String label) {
        for (Switch row : rows(screen)) {
            if (row.getText().toString().equals(label)) {
                return row;
            }
        }
        // A label matching no visible row fails the test here.
        throw new AssertionError("no row " + label);
    }

    /** Presses back; a finishing screen is then stopped and destroyed, as Android would. */
    static boolean leave(ActivityController<SettingActivity> screen) {
        screen.get().onBackPressed();
        // Back may be refused with a dialog, leaving the screen open; only a finishing screen is
        // taken through the rest of its lifecycle.
        boolean finishing = screen.get().isFinishing();
        if (finishing) {
            screen.pause().stop().destroy();
        }
        return finishing;
    }

    /** Clicks the toolbar's up button. */
    static void up(SettingActivity screen) {
        Toolbar bar = screen.findViewById(R.id.activity_setting_toolbar);
        // The up button is the toolbar's ImageButton child; every such child is clicked.
        for (int i = 0; i < bar.getChildCount(); i++) {
            if (bar.getChildAt(i) instanceof ImageButton) {
                bar.getChildAt(i).performClick();
            }
        }
        AppHost.pump();
    }

    static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when no dialog was shown or the latest one is no longer showing.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    private static void print(SettingActivity screen) {
        Toolbar bar = screen.findViewById(R.id.activity_setting_toolbar);
        Switch all = screen.findViewById(R.id.activity_setting_general_switch);
        TextView count = screen.findViewById(R.id.activity_setting_apps_showing_tw);
        // A navigation icon on the toolbar is printed as the up button.
        System.out.println("== " + bar.getTitle() + (bar.getNavigationIcon() != null ? " (up button)" : ""));
        System.out.println("[" + (all.isChecked() ? "on " : "off") + "] " + all.getText() + "   " + count.getText());
        for (Switch row : rows(screen)) {
            System.out.println("  [" + (row.isChecked() ? "on " : "off") + "] " + row.getText());
        }
    }

    private static void printRefusal(SettingActivity screen) {
        System.out.println("dialog: " + dialogMessage() + "; screen finishing: " + screen.isFinishing());
    }
}
