// Stand-in for the OneSignal push SDK's received message (com.onesignal.OSNotificationReceivedResult).
package com.onesignal;

public class OSNotificationReceivedResult {
    public OSNotificationPayload payload;
}
