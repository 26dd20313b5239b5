/*
 * Shows the connected-tunnel screen: server name, protocol, a live duration and a disconnect
 * button. On creation it reads the saved profile and protocol, asks VpnSession to connect, fills
 * in the labels and starts DurationUpdater on the main-thread handler. The end of the connection
 * can arrive three ways: the VPN_STATUS broadcast to TunnelStatusReceiver, VpnStatus state
 * updates, or the bound session's callbacks. Each of these ends in returnToLogin or
 * handleDisconnected. The static running flag on LoginActivity decides in onStart whether this
 * screen is still valid.
 */
package net.velvemex.activity;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.arch.lifecycle.Lifecycle;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.blinkt.openvpn.core.VpnStatus;
import de.blinkt.openvpn.core.ConnectionStatus;

import net.velvemex.R;
import net.velvemex.registry.ServiceRegistry;
import net.velvemex.util.VelveMexUtils;
import net.velvemex.util.PreferenceStore;
import net.velvemex.models.VpnSession;

public class TunnelActivity extends BaseActivity implements VpnStatus.StateListener {

    TextView serverNameView;
    TextView protocolView;
    TextView durationView;
    Button stopButton;
    ImageView logoView;

    private PreferenceStore prefs;
    private VpnSession tunnelController = new VpnSession();
    /**
     * Written by DurationUpdater on every tick; totalMillis adds pausedMillis to the current
     * elapsed time.
     */
    long elapsedMillis = 0L;
    long pausedMillis = 0L;
    long totalMillis = 0L;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it listens for the whole life of
     * the activity.
     */
    BroadcastReceiver statusReceiver = new TunnelStatusReceiver(this);

    /**
     * Created on the thread that builds the activity, so posted updaters run there and may touch
     * views.
     */
    Handler handler = new Handler();

    final void handleDisconnected() {
        // Only a resumed activity navigates straight back to login. Otherwise the flag and the
        // notification are cleared now, and onStart returns to login the next time the screen
        // starts.
        if (getLifecycle().getCurrentState() == Lifecycle.State.RESUMED) {
            returnToLogin();
        } else {
            LoginActivity.setTunnelRunning(false);
            cancelNotification();
        }
    }

    private void updateInfo(PreferenceStore preferenceStore, String websiteUrl) {
        int protocolId = preferenceStore.getProtocol();
        String protocol = getProtocolName(protocolId);
        String serverName = preferenceStore.getServerName();
        protocolView.setText(getString(R.string.tunnel_protocol, protocol));
        serverNameView.setText(getString(R.string.tunnel_server_name, serverName));

        if (websiteUrl != null) {
            logoView.setOnClickListener(new TunnelUrlClickListener(this, websiteUrl));
        }

        // No ongoing notification is posted for protocol ids 2 and 3, the ones getProtocolName
        // labels OpenVPN and SSL VPN.
        if (protocolId != 2 && protocolId != 3) {
            showNotification(protocol + " - " + serverName, getString(R.string.state_connected));
        }
    }

    private void startDurationTimer() {
        // Removing pending callbacks first keeps a single DurationUpdater chain ticking, even when
        // the timer is restarted.
        handler.removeCallbacksAndMessages(null);
        long startTime = prefs.getConnectionStartTime();
        handler.post(new DurationUpdater(this, startTime));
    }

    private void showNotification(String tickerText, String lastStatusMessage) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        Intent showIntent = new Intent(this, TunnelActivity.class);
        // Tapping the notification reopens this screen; FLAG_UPDATE_CURRENT reuses one pending
        // intent across calls.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, showIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder = new Notification.Builder(this);

        builder.setContentTitle(tickerText);
        builder.setContentText(lastStatusMessage);
        builder.setOnlyAlertOnce(true);
        builder.setOngoing(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            builder.setColor(getResources().getColor(R.color.next_vpn_notify_text_color));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId("openvpn_bg");
        }

        builder.setContentIntent(contentIntent);
        builder.setSmallIcon(R.drawable.ic_stat_onesignal_default);

        Notification notification = builder.getNotification();
        // The id is the hash of the channel name, and cancelNotification uses the same hash, so
        // the two must stay in step.
        int notificationId = "openvpn_bg".hashCode();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelName = getString(R.string.app_name);
            // Creating a channel whose id already exists adds no duplicate, so this can run every
            // time a notification is shown.
            NotificationChannel chan = new NotificationChannel("openvpn_bg",
                    channelName, NotificationManager.IMPORTANCE_LOW);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(chan);
            }
        }
        mNotificationManager.notify(notificationId, notification);
    }

    private void cancelNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        if (mNotificationManager != null) {
            mNotificationManager.cancel("openvpn_bg".hashCode());
        }
    }

    public String getProtocolName(int protocolId) {
        // Any id outside 0 to 4 keeps the unknown label; for example, -1 shows tunnel_unknown.
        String protocol = getString(R.string.tunnel_unknown);
        switch (protocolId) {
            case 0:
                protocol = getString(R.string.protocol_ssl);
                break;
            case 1:
                protocol = getString(R.string.protocol_tunnel);
                break;
            case 2:
                protocol = getString(R.string.protocol_open_vpn);
                break;
            case 3:
                protocol = getString(R.string.protocol_ssl_vpn);
                break;
            case 4:
                protocol = getString(R.string.protocol_cisco);
                break;
        }
        return protocol;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Phones and tablets are locked to portrait, while TV and car mode use landscape.
        if (!VelveMexUtils.isTelevision(this) && !VelveMexUtils.isCarMode(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        serverNameView = findViewById(R.id.activity_tunnel_server_name_tv);
        protocolView = findViewById(R.id.activity_tunnel_protocol_tv);
        durationView = findViewById(R.id.activity_tunnel_duration_tv);
        stopButton = findViewById(R.id.activity_tunnel_stop_Service_btn);
        logoView = findViewById(R.id.image_website_logo);
        prefs = ServiceRegistry.getService(PreferenceStore.class);
        applyTypeface(getApplicationContext());

        IntentFilter filter = new IntentFilter();
        filter.addAction("app.openconnect.VPN_STATUS");
        registerReceiver(statusReceiver, filter);
        // OpenVPN reports its states to the listeners registered here; onDestroy removes this one.
        VpnStatus.addStateListener(this);

        String profileName = prefs.getProfileName();
        int mode = prefs.getProtocol();

        // Connects with the profile name and protocol read from preferences.
        tunnelController.connect(this, mode, profileName, null);
        // The website link arrives in the extra named PROTOCOL. When that extra is absent,
        // updateInfo leaves the logo without a click listener.
        String websiteUrl = getIntent().getStringExtra("PROTOCOL");
        updateInfo(prefs, websiteUrl);

        // The start time comes from preferences, so the shown duration carries on across activity
        // restarts instead of resetting to zero.
        startDurationTimer();
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_tunnel;
    }

    private void applyTypeface(Context context) {
        Typeface typeface = VelveMexUtils.loadFont(context);

        serverNameView.setTypeface(typeface);
        protocolView.setTypeface(typeface);
        durationView.setTypeface(typeface);
        stopButton.setTypeface(typeface);
    }

    public void clickDisconnect(View view) {
        // The progress dialog opened here is closed in returnToLogin, once the disconnect is
        // reported.
        getDialogManager().showProgress(getString(R.string.disconnecting));
        cancelNotification();
        prefs.setTunnelState(-1);
        tunnelController.disconnect(this);
    }

    /**
     * Clears the running flag and the notification, closes the progress dialog, forgets the saved
     * login unless it was marked as saved, and opens LoginActivity. This activity itself is not
     * finished.
     */
    final void returnToLogin() {
        LoginActivity.setTunnelRunning(false);
        cancelNotification();
        getDialogManager().dismissProgress();
        if (!prefs.isLoginSaved()) {
            prefs.clearLogin();
        }
        startActivity(new Intent(getApplicationContext(), LoginActivity.class));
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Unbinding here pairs with the bind made in onStart.
        tunnelController.unbind(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // If the tunnel stopped while this screen was in the background, the user is sent back to
        // login at once.
        if (!LoginActivity.isTunnelRunning()) {
            returnToLogin();
        } else {
            // When the mode is -1, no bind is attempted. Otherwise the callback returns to login
            // on both success and error.
            if (tunnelController.getMode() != -1)
                tunnelController.bind(this, new TunnelConnectionCallback(this));
        }
    }

    @Override
    public void onBackPressed() {
        // Back sends the whole task to the background instead of finishing, so the tunnel screen
        // stays in place.
        moveTaskToBack(true);
    }

    @Override
    protected void onDestroy() {
        // Stops the duration updater before teardown; without this it would keep reposting and
        // holding the activity.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
        unregisterReceiver(statusReceiver);
        VpnStatus.removeStateListener(this);
    }

    @Override
    public void setConnectedVPN(String uuid) {

    }

    @Override
    public void updateState(String state, String logmessage, int localizedResId, ConnectionStatus level) {
        // Every other level is ignored, and only the not-connected level leads back to login.
        if (level == ConnectionStatus.LEVEL_NOTCONNECTED) {
            returnToLogin();
        }
    }

}
