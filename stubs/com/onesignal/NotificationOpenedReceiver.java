// Stand-in for the OneSignal push SDK's receiver of opened notifications.
package com.onesignal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the content intent of a notification posted by NotificationExtenderService and hands
 * it to the opened handler.
 */
public class NotificationOpenedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the opened handler runs here; the OneSignal SDK by default also opens the app's
        // launcher activity.
        OSNotification notification = new OSNotification();
        notification.payload = new OSNotificationPayload();
        notification.payload.title = intent.getStringExtra("title");
        notification.payload.body = intent.getStringExtra("body");
        notification.androidNotificationId = intent.getIntExtra("id", 0);
        OSNotificationOpenResult result = new OSNotificationOpenResult();
        result.notification = notification;
        OneSignal.NotificationOpenedHandler handler = OneSignal.openedHandler;
        if (handler != null)
            handler.notificationOpened(result);
    }
}
