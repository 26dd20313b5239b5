/*
 * Tints notifications with an app color resource on API 21 and later. The notification extender
 * service attaches it to each notification it displays. On older versions the builder is returned
 * unchanged.
 */
package net.velvemex;

import android.os.Build;
import android.support.v4.app.NotificationCompat;

class NotificationColorExtender implements NotificationCompat.Extender {
    final VelveMexNotificationExtenderService service;

    NotificationColorExtender(VelveMexNotificationExtenderService service) {
        this.service = service;
    }

    @Override
    public NotificationCompat.Builder extend(NotificationCompat.Builder builder) {
        // Sets the notification color on Android 5.0+ devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int color = service.getResources().getColor(R.color.next_vpn_notify_text_color);
            builder.setColor(color);
        }

        return builder;
    }
}
