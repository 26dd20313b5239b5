// Stand-in for the OneSignal push SDK's entry point (com.onesignal.OneSignal).
package com.onesignal;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Keeps the application context and the handlers that messages and opened notifications are
 * handed to.
 */
public class OneSignal {
    static Context appContext;
    static NotificationReceivedHandler receivedHandler;
    static NotificationOpenedHandler openedHandler;

    public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

    public interface NotificationReceivedHandler {
        void notificationReceived(OSNotification notification);
    }

    public interface NotificationOpenedHandler {
        void notificationOpened(OSNotificationOpenResult result);
    }

    public static Builder startInit(Context context) {
        return new Builder(context);
    }

    public static void cancelNotification(int id) {
        Context context = appContext;
        if (context == null)
            return;
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
            manager.cancel(id);
    }

    public static class Builder {
        private final Context context;
        private NotificationReceivedHandler received;
        private NotificationOpenedHandler opened;

        Builder(Context context) {
            this.context = context;
        }

        /** Messages are always shown as notifications here, so the option is not kept. */
        public Builder inFocusDisplaying(OSInFocusDisplayOption option) {
            return this;
        }

        /** There is no push subscription here, so the flag is not kept. */
        public Builder unsubscribeWhenNotificationsAreDisabled(boolean unsubscribe) {
            return this;
        }

        public Builder setNotificationReceivedHandler(NotificationReceivedHandler handler) {
            this.received = handler;
            return this;
        }

        public Builder setNotificationOpenedHandler(NotificationOpenedHandler handler) {
            this.opened = handler;
            return this;
        }

        public void init() {
            // Only the context and handlers are stored here; the SDK's init also registers the
            // device with the OneSignal service.
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            receivedHandler = received;
            openedHandler = opened;
        }
    }
}
