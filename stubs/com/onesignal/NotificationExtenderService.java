// Stand-in for the OneSignal push SDK's message service (com.onesignal.NotificationExtenderService).
package com.onesignal;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Started with the String extras "title" and "body", it takes them as a received message: the
 * subclass may display it (returning true), else it is displayed here; then the received handler
 * gets it with the id of the posted notification.
 */
public abstract class NotificationExtenderService extends Service {
    private static final String CHANNEL = "push_messages";
    private static final AtomicInteger nextId = new AtomicInteger(1);
    private OSNotificationPayload current;
    private int displayedId;

    public static class OverrideSettings {
        public NotificationCompat.Extender extender;
    }

    protected abstract boolean onNotificationProcessing(OSNotificationReceivedResult receivedResult);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Here a message arrives only as the "title" and "body" extras of a start; the OneSignal
        // SDK instead hands this service payloads received by push.
        if (intent != null && intent.getStringExtra("title") != null && intent.getStringExtra("body") != null) {
            current = new OSNotificationPayload();
            current.title = intent.getStringExtra("title");
            current.body = intent.getStringExtra("body");
            displayedId = 0;
            OSNotificationReceivedResult received = new OSNotificationReceivedResult();
            received.payload = current;
            if (!onNotificationProcessing(received))
                displayNotification(new OverrideSettings());
            OSNotification notification = new OSNotification();
            notification.payload = current;
            notification.androidNotificationId = displayedId;
            OneSignal.NotificationReceivedHandler handler = OneSignal.receivedHandler;
            if (handler != null)
                handler.notificationReceived(notification);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    protected OSNotificationDisplayedResult displayNotification(OverrideSettings settings) {
        int id = nextId.getAndIncrement();
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Messages",
                    NotificationManager.IMPORTANCE_DEFAULT));

        Intent open = new Intent(this, NotificationOpenedReceiver.class)
                .putExtra("id", id)
                .putExtra("title", current.title)
                .putExtra("body", current.body);
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        int icon = getResources().getIdentifier("ic_stat_onesignal_default", "drawable", getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(current.title)
                .setContentText(current.body)
                .setAutoCancel(true)
                .setContentIntent(contentIntent);
        if (settings != null && settings.extender != null)
            builder.extend(settings.extender);
        manager.notify(id, builder.build());

        displayedId = id;
        OSNotificationDisplayedResult result = new OSNotificationDisplayedResult();
        result.androidNotificationId = id;
        return result;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
