/*
 * Sets up the app process in order: crash reporting, a registry of shared helpers, a one-time
 * extraction of bundled assets, the native libraries, notification channels and push notification
 * handlers. initDependencies must run before any ServiceRegistry lookup, and the first-run
 * extraction uses the PreferenceStore and VelveMexUtils it registers.
 */
package net.velvemex;

import android.annotation.TargetApi;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.preference.PreferenceManager;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import com.onesignal.OneSignal;
import com.stanfy.gsonxml.GsonXml;
import com.stanfy.gsonxml.GsonXmlBuilder;
import com.stanfy.gsonxml.XmlParserCreator;

import net.velvemex.registry.ServiceLocator;
import net.velvemex.registry.ServiceRegistry;
import net.velvemex.server.ServerApiProvider;
import net.velvemex.util.NetworkMonitor;
import net.velvemex.util.VelveMexUtils;
import net.velvemex.util.PreferenceStore;
import net.velvemex.util.Systemcpp;
import net.velvemex.xml.ApiResponseMapper;

public class VelveMexAndroidApplication extends Application {

    /**
     * Always returns true, so crash reporting is started on every launch.
     */
    public boolean isCrashesEnabled() {
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        if (isCrashesEnabled()) {
            Fabric.with(getApplicationContext(), new Crashlytics());
            Crashlytics.setBool("are_crashes_enabled", true);
        }

        // Registration must come first, because the PreferenceStore lookup below and
        // installNativeFiles both read from the registry.
        initDependencies();

        PreferenceStore preferenceStore = ServiceRegistry.getService(PreferenceStore.class);
        // The first-run flag is cleared only after extraction returns, so an exception during
        // extraction leaves it set and extraction runs again on the next launch.
        if(preferenceStore.isFirstRun()) {
            installNativeFiles();
            preferenceStore.setFirstRun(false);
        }
        ServiceRegistry.getService(PreferenceStore.class).setAppClosedOnExit(true);

        // System.loadLibrary throws UnsatisfiedLinkError if no library with that name is packaged
        // for the device's ABI.
        System.loadLibrary("openconnect");
        System.loadLibrary("stoken");

        // Notification channels exist only from API 26, and createNotificationChannels calls the
        // channel APIs directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            createNotificationChannels();

        // Notifications that arrive while the app is in the foreground are still shown as system
        // notifications. Received and opened events go to the two handler classes in this package.
        OneSignal.startInit(this)
                .inFocusDisplaying(OneSignal.OSInFocusDisplayOption.Notification)
                .unsubscribeWhenNotificationsAreDisabled(true)
                .setNotificationReceivedHandler(new ReceivedNotificationHandler(this))
                .setNotificationOpenedHandler(new OpenNotificationHandler(this))
                .init();
    }

    @TargetApi(Build.VERSION_CODES.O)
    private void createNotificationChannels() {
        // The manager can be null, so each channel creation below is guarded instead of failing.
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        CharSequence name = getString(R.string.channel_name_background);
        String description = getString(R.string.channel_description_background);
        int importance = NotificationManager.IMPORTANCE_MIN;
        // Creates two channels: "openvpn_bg" at minimum importance with lights off, and
        // "openvpn_newstat" at low importance with blue lights. Notifications must name these ids
        // to post on them.
        NotificationChannel mChannel = new NotificationChannel("openvpn_bg",
                name, importance);
        mChannel.setDescription(description);
        mChannel.enableLights(false);
        mChannel.setLightColor(Color.DKGRAY);
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        }

        name = getString(R.string.channel_name_status);
        description = getString(R.string.channel_description_status);
        importance = NotificationManager.IMPORTANCE_LOW;
        mChannel = new NotificationChannel("openvpn_newstat", name, importance);
        mChannel.setDescription(description);
        mChannel.enableLights(true);
        mChannel.setLightColor(Color.BLUE);
        if (mNotificationManager != null) {
            mNotificationManager.createNotificationChannel(mChannel);
        }
    }

    /**
     * Copies the native files for the ABI and the bundled config files out of the assets.
     */
    private void installNativeFiles() {
        // Turns on saving of user settings as a first-run default, before the files are copied.
        ServiceRegistry.getService(PreferenceStore.class).setSaveUserSettings(true);
        VelveMexUtils utils = ServiceRegistry.getService(VelveMexUtils.class);
        // copy the native files for the ABI
        utils.extractAssets(this, Systemcpp.getABI());
        // copy any config related file from assets folder.
        utils.extractAssets(this, "files");
        // copy the default server config.
        utils.writeServerConfig(utils.readAssetFile("files/server"));
    }

    /**
     * One shared instance per type; VelveMexUtils receives the same PreferenceStore instance that
     * is registered.
     */
    private void initDependencies() {
        ServiceLocator locator = ServiceRegistry.getLocator();

        PreferenceStore preferenceStore = new PreferenceStore(getApplicationContext(),
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));

        locator.register(PreferenceStore.class, preferenceStore);
        locator.register(VelveMexUtils.class, new VelveMexUtils(preferenceStore, getApplicationContext()));
        locator.register(ServerApiProvider.class, new ServerApiProvider(getApplicationContext()));
        locator.register(NetworkMonitor.class, new NetworkMonitor(getApplicationContext()));
        locator.register(ApiResponseMapper.class, new ApiResponseMapper(createGsonXml()));
    }


    /**
     * setSameNameLists(true) lets repeated sibling elements with the same name be read as a list
     * without a wrapping element.
     */
    private GsonXml createGsonXml() {
        XmlParserCreator parserCreator = new ApplicationXmlParserCreator(this);
        return new GsonXmlBuilder()
                .setXmlParserCreator(parserCreator)
                .setSameNameLists(true)
                .create();
    }

}
