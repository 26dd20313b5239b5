/*
 * Sends push messages through StartPush and checks where they surface. With a screen open, a
 * message shows as a dialog and leaves no notification, sticky event or stored message. With no
 * screen open, it becomes a coloured notification that is shown once on the next screen. Opening
 * that notification starts LoginActivity, or TunnelActivity while the tunnel flag is set, as a new
 * task. setUp replaces EventBus's default bus so screens from earlier tests no longer receive
 * events, then creates the app's services.
 */
package net.velvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.onesignal.OSNotification;

import java.lang.reflect.Field;
import java.util.List;

import net.velvemex.activity.LoginActivity;
import net.velvemex.activity.TunnelActivity;
import net.velvemex.registry.ServiceRegistry;
import net.velvemex.util.PreferenceStore;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private PreferenceStore prefs;

    /**
     * Writing null into the static defaultInstance makes EventBus.getDefault build a fresh bus on
     * its next call.
     */
    @Before
    public void setUp() throws Exception {
        // Screens left started by earlier tests in this JVM stay registered on the default bus.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        AppHost.createServices();
        prefs = ServiceRegistry.getService(PreferenceStore.class);
    }

    @After
    public void tearDown() {
        // The third test sets this static flag, and it would otherwise leak into later tests.
        LoginActivity.setTunnelRunning(false);
    }

    @Test
    public void messageToOpenScreenShowsDialogOnceAndCancelsItsNotification() {
        StartApp.openLogin();
        StartPush.send("Maintenance", "Restart at 02:00");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Maintenance", shadowOf(dialog).getTitle());
        assertEquals("Restart at 02:00", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // A message that is shown at once must leave nothing behind: no notification, no sticky
        // event and no stored message.
        assertTrue(notifications().isEmpty());
        assertNull(EventBus.getDefault().getStickyEvent(OSNotification.class));
        assertNull(prefs.getLastNotification());

        // An empty body shows no dialog, yet the stored message is cleared all the same.
        StartPush.send("Empty", "");
        // assertSame shows no new dialog was created for the empty body.
        assertSame(dialog, ShadowDialog.getLatestDialog());
        assertNull(prefs.getLastNotification());
    }

    @Test
    public void messageWhileNoScreenIsOpenIsColouredNotificationAndShowsOnceOnNextScreen() {
        // No activity has been created yet, so the message must go to a notification, not a
        // dialog.
        StartPush.send("New servers", "Two SSL servers");
        assertNull(ShadowDialog.getLatestDialog());
        Notification notification = notifications().get(0);
        assertEquals("New servers", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        // The notification's accent colour must match the app's notify text colour resource.
        assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.next_vpn_notify_text_color), notification.color);

        // The first screen opened shows the stored message and clears it, so the second
        // LoginActivity shows nothing and the latest dialog stays the same.
        StartApp.openLogin();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("New servers", shadowOf(dialog).getTitle());
        assertNull(prefs.getLastNotification());
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void openingStartsLoginOrWhileTunnelRunsTunnelAsNewTask() throws Exception {
        StartPush.send("Hello", "Open me");
        Notification notification = notifications().get(0);
        assertOpens(notification, LoginActivity.class);
        LoginActivity.setTunnelRunning(true);
        assertOpens(notification, TunnelActivity.class);
    }

    private static void assertOpens(Notification notification, Class<?> activity) throws Exception {
        // Sending the notification's PendingIntent starts the activity from the application, which
        // is why the NEW_TASK flag is checked below.
        notification.contentIntent.send();
        AppHost.pump();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(activity.getName(), started.getComponent().getClassName());
        // The flag test masks the bits, so other flags on the intent do not matter.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    private static List<Notification> notifications() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        return shadowOf(manager).getAllNotifications();
    }
}
