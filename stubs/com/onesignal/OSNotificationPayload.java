// Stand-in for the OneSignal push SDK's message content (com.onesignal.OSNotificationPayload).
package com.onesignal;

public class OSNotificationPayload {
    public String title;
    public String body;
}
