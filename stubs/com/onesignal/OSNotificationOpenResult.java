// Stand-in for the OneSignal push SDK's open result (com.onesignal.OSNotificationOpenResult).
package com.onesignal;

public class OSNotificationOpenResult {
    public OSNotification notification;
}
