/*
 * Supplies the screen setup that the app's activities share. Each subclass names its layout, and
 * onCreate inflates it, sets the header views and creates the dialog helper. It then shows any
 * notification that was stored while the app was closed. Push notifications also arrive as
 * EventBus events, which are delivered only between onStart and onStop. Both paths go through
 * showPayloadDialog, which clears the stored copy.
 */
package net.velvemex.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;

import com.onesignal.OSNotification;
import com.onesignal.OSNotificationPayload;
import com.onesignal.OneSignal;

import net.velvemex.R;
import net.velvemex.registry.ServiceRegistry;
import net.velvemex.ui.DialogHelper;
import net.velvemex.util.PreferenceStore;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity {

    private static final String TAG = BaseActivity.class.getSimpleName();
    private DialogHelper dialogManager;
    /**
     * True from onStop until the next onStart, so it mirrors whether this activity is registered
     * on EventBus.
     */
    private boolean stopped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        View headerView = findViewById(R.id.headerView);
        View relativeElements = findViewById(R.id.relative_elements);
        View headerBackgroundView = findViewById(R.id.headerBackgroundIv);
        View headerBackgroundResView = findViewById(R.id.headerBackgroundResIv);

        // A layout need not contain these header views, so each one is changed only when it is
        // found.
        if (relativeElements != null)
            relativeElements.setVisibility(View.VISIBLE);
        if (headerView != null)
            headerView.setVisibility(View.VISIBLE);
        if (headerBackgroundView != null)
            headerBackgroundView.setVisibility(View.VISIBLE);
        if (headerBackgroundResView != null)
            headerBackgroundResView.setVisibility(View.INVISIBLE);

        // Created before the stored notification is checked, because showPayloadDialog shows its
        // dialog through this helper.
        dialogManager = new DialogHelper(this);

        try {
            OSNotification openedResult = ServiceRegistry.getService(PreferenceStore.class).getLastNotification();
            if (openedResult != null)
                showPayloadDialog(openedResult.payload);
        } catch (Exception e) {
            Log.d(TAG, "Empty last notify data");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and unregistering in onStop means events are received only while the
        // activity is started.
        EventBus.getDefault().register(this);
        stopped = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        stopped = true;
    }

    public boolean isStopped() {
        return stopped;
    }

    public abstract int getLayoutId();

    public void showPayloadDialog(OSNotificationPayload payload) {
        String title = payload.title;
        String message = payload.body;
        // A missing or empty body shows no dialog. The stored notification is still cleared below,
        // so it won't come back on the next onCreate.
        if ((message != null) && !message.isEmpty())
            dialogManager.showDialog(message, title, android.R.string.ok);
        ServiceRegistry.getService(PreferenceStore.class).clearLastNotification();
    }

    public DialogHelper getDialogManager() {
        return dialogManager;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(OSNotification event) {
        showPayloadDialog(event.payload);
        OneSignal.cancelNotification(event.androidNotificationId);
        EventBus.getDefault().removeStickyEvent(event);
    }
}
