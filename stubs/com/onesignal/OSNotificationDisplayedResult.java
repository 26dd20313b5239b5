// Stand-in for the OneSignal push SDK's display result (com.onesignal.OSNotificationDisplayedResult).
package com.onesignal;

public class OSNotificationDisplayedResult {
    public int androidNotificationId;
}
