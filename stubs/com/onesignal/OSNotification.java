// Stand-in for the OneSignal push SDK's notification (com.onesignal.OSNotification).
package com.onesignal;

public class OSNotification {
    public OSNotificationPayload payload;
    public int androidNotificationId;
}
