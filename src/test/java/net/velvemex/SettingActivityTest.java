/*
 * Checks the app selection screen reached from the login screen. The installed launchable apps are
 * listed sorted by label, and each toggle updates the master switch and the "Using N apps" count.
 * Leaving saves the deselected package to APPS_JSON and AppListManager. An empty selection makes
 * both Back and Up refuse with a warning, and nothing is saved. Each test installs the apps and
 * opens the login screen first; open then rebuilds the settings screen and re-reads its views.
 */
package net.velvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.velvemex.activity.LoginActivity;
import net.velvemex.activity.SettingActivity;
import net.velvemex.server.AppListManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    private LoginActivity login;
    private ActivityController<SettingActivity> screen;
    private Switch all;
    private TextView count;

    /**
     * open is called again after leaving, so all and count must always point at the current
     * screen's views.
     */
    @Before
    public void openSettings() {
        StartSettings.installApps();
        login = StartApp.openLogin();
        open();
    }

    private void open() {
        screen = StartSettings.openSettings(login);
        all = screen.get().findViewById(R.id.activity_setting_general_switch);
        count = screen.get().findViewById(R.id.activity_setting_apps_showing_tw);
    }

    @Test
    public void listsLaunchableAppsSortedAndSavesTheDeselectedOne() {
        List<String> labels = new ArrayList<>();
        for (Switch row : StartSettings.rows(screen.get())) {
            labels.add(row.getText().toString());
        }
        // Four apps are listed, sorted by label, with all of them selected at first.
        assertEquals(Arrays.asList("Ant Mail", "Mole Notes", "VelveMex", "Zebra Clock"), labels);
        assertTrue(all.isChecked());
        assertEquals("Using 4 apps", count.getText().toString());

        Switch notes = StartSettings.row(screen.get(), "Mole Notes");
        // Deselecting one row unchecks the master switch and drops the count from 4 to 3;
        // selecting it again rechecks the master. The third click leaves it deselected for the
        // save.
        notes.performClick();
        assertFalse(all.isChecked());
        assertEquals("Using 3 apps", count.getText().toString());
        notes.performClick();
        assertTrue(all.isChecked());
        notes.performClick();

        // leave returns true once the screen accepts leaving, which is when the selection is
        // saved.
        assertTrue(StartSettings.leave(screen));
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(login);
        assertTrue(prefs.getString("APPS_JSON", "").contains("org.example.notes"));
        assertEquals(Collections.singleton("org.example.notes"), AppListManager.getExcludedPackages(login));
        // The reopened screen must read the saved choice back: the row stays off and the count
        // stays 3.
        open();
        assertFalse(StartSettings.row(screen.get(), "Mole Notes").isChecked());
        assertEquals("Using 3 apps", count.getText().toString());
    }

    @Test
    public void emptySelectionIsRefusedByBackAndUpAndNotSaved() {
        // Turning off the master switch deselects every app, giving a count of 0.
        all.performClick();
        AppHost.pump();
        assertFalse(all.isChecked());
        assertEquals("Using 0 apps", count.getText().toString());
        String warning = login.getString(R.string.warning_not_selected_app);

        // With nothing selected, leaving is refused and the warning shows; after dismissing, Up
        // must raise it again and keep the screen from finishing.
        assertFalse(StartSettings.leave(screen));
        assertEquals(warning, StartSettings.dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        assertNull(StartSettings.dialogMessage());
        StartSettings.up(screen.get());
        assertEquals(warning, StartSettings.dialogMessage());
        assertFalse(screen.get().isFinishing());

        // Pausing and stopping the refused screen must not write the empty selection, so APPS_JSON
        // keeps its default of "".
        screen.pause().stop();
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(login).getString("APPS_JSON", ""));
    }
}
