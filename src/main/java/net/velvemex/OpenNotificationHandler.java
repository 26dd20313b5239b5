/*
 * Sends a tapped push notification to a screen: the login screen when no tunnel is running,
 * otherwise the tunnel screen. OneSignal calls it through the handler that the application's
 * onCreate registers.
 */
package net.velvemex;

import android.content.Intent;

import com.onesignal.OSNotificationOpenResult;
import com.onesignal.OneSignal;

import net.velvemex.activity.LoginActivity;
import net.velvemex.activity.TunnelActivity;

class OpenNotificationHandler implements OneSignal.NotificationOpenedHandler {
    final VelveMexAndroidApplication application;

    OpenNotificationHandler(VelveMexAndroidApplication application) {
        this.application = application;
    }

    @Override
    public void notificationOpened(OSNotificationOpenResult result) {
        Intent intent;
        if (!LoginActivity.isTunnelRunning())
            intent = new Intent(application.getApplicationContext(), LoginActivity.class);
        else
            intent = new Intent(application.getApplicationContext(), TunnelActivity.class);
        // The new-task flag is needed because the activity is started from the application rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }
}
