/*
 * Sends push messages through the app's notification extender service and prints the dialogs and
 * notifications that result. The login screen is first left open, then paused and stopped through
 * the instrumentation. A message then arrives while no screen is started, and opening its
 * notification fires the content PendingIntent. The started intent is fed into a new
 * LoginActivity, which shows the message. The same notification is opened again with the tunnel
 * flag set, and the printed start shows which screen it now leads to.
 */
package net.velvemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import net.velvemex.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Push messages from the start: a message sent to the app's extender service shows as a dialog on
 * the open login screen; one sent while no screen is open stays as a notification, and opening it
 * starts the login screen (which shows it) or, while a tunnel runs, the tunnel screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartPush {

    @Test
    public void push() throws Exception {
        LoginActivity login = StartApp.openLogin();
        System.out.println("== message sent while the login screen is open");
        // The body carries HTML markup, so the printed dialog shows how the message renders it.
        send("Maintenance", "Server <b>Cisco 1</b> restarts at 02:00.");
        printDialog();
        printNotifications();

        System.out.println("== message sent while no screen is open (login stopped)");
        // Pause and stop without destroy leave the login object alive but not started.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(login);
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(login);
        // Identity comparison of the latest dialog tells whether the send raised a new one.
        Dialog before = ShadowDialog.getLatestDialog();
        send("New servers", "Two new SSL servers are online.");
        System.out.println(ShadowDialog.getLatestDialog() == before ? "dialog: none" : "dialog: new");
        Notification notification = printNotifications();

        System.out.println("== the notification is opened");
        Intent started = open(notification);
        Robolectric.buildActivity(LoginActivity.class, started).setup();
        System.out.println("the new login screen shows:");
        printDialog();

        System.out.println("== the notification is opened while a tunnel runs");
        LoginActivity.setTunnelRunning(true);
        open(notification);
        LoginActivity.setTunnelRunning(false);
    }

    static void send(String title, String body) {
        Application app = RuntimeEnvironment.getApplication();
        // The service reads the message from the title and body extras; pumping lets it handle the
        // start command.
        app.startService(new Intent(app, VelveMexNotificationExtenderService.class)
                .putExtra("title", title).putExtra("body", body));
        AppHost.pump();
    }

    static void printDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog.findViewById(android.R.id.message);
        // Assumes a dialog has been shown; with none, getLatestDialog gives null and this fails.
        System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + message.getText()
                + (dialog.isShowing() ? " (showing)" : ""));
    }

    static Notification printNotifications() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        Notification last = null;
        // Prints every notification the manager holds and returns the last, or null when there are
        // none.
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            System.out.println("notification: " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + String.format(" colour #%06X", n.color & 0xFFFFFF));
            last = n;
        }
        if (last == null)
            System.out.println("notifications: none (the open screen cancelled it)");
        return last;
    }

    static Intent open(Notification notification) throws Exception {
        // Fires the notification's PendingIntent; after pumping, the started intent is read from
        // the application's queue and must be there.
        notification.contentIntent.send();
        AppHost.pump();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Reports whether the intent asks for a new task, as starts from outside an activity need.
        boolean newTask = (started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0;
        System.out.println("started: " + started.getComponent().getShortClassName()
                + (newTask ? " (new task)" : ""));
        return started;
    }
}
