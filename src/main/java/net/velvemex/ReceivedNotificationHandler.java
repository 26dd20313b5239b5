package net.velvemex;

import com.onesignal.OSNotification;
import com.onesignal.OneSignal;

import net.velvemex.registry.ServiceRegistry;
import net.velvemex.util.PreferenceStore;

class ReceivedNotificationHandler implements OneSignal.NotificationReceivedHandler {
    final VelveMexAndroidApplication application;

    ReceivedNotificationHandler(VelveMexAndroidApplication application) {
        this.application = application;
    }

    @Override
    public void notificationReceived(OSNotification notification) {
        // Every received notification is stored in PreferenceStore as well, before it is posted:
        // an open screen shows it at once and clears the stored copy.
        ServiceRegistry.getService(PreferenceStore.class).saveNotification(notification);
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(notification);
    }
}
