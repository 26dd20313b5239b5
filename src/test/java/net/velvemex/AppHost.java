/*
 * Stands in for the Android host in Robolectric tests. createServices builds each listed service
 * once and registers its binder for bindService. pump drives the main looper and passes queued
 * start intents to onStartCommand, and waitFor repeats pump until a condition holds. All three
 * share the static map, so createServices must run before a test binds or pumps.
 */
package net.velvemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part that Android does and Robolectric does not: it creates the app's services,
 * hands their binders to bindService, and runs onStartCommand for started services.
 */
public final class AppHost {
    /**
     * Keyed by component, which started intents also carry, so pump can find the service for an
     * intent.
     */
    private static final Map<ComponentName, Service> services = new HashMap<>();
    /**
     * Grows across pumps, so each onStartCommand gets a new start id, starting at 1.
     */
    private static int startId;

    private AppHost() {
    }

    /**
     * Creates every service that the manifest declares and registers its binder. The app's
     * shared_prefs folder is made as on a device, where the app's preferences live there.
     */
    public static void createServices() {
        new java.io.File(RuntimeEnvironment.getApplication().getApplicationInfo().dataDir, "shared_prefs").mkdirs();
        // Drops services from an earlier call so that lookups reach only the new instances.
        services.clear();
        create(net.velvemex.services.VelveMexService.class);
        create(de.blinkt.openvpn.core.OpenVPNService.class);
        create(de.blinkt.openvpn.core.OpenVPNStatusService.class);
        create(app.openconnect.core.OpenVpnService.class);
        create(VelveMexNotificationExtenderService.class);
    }

    public static <T extends Service> T service(Class<T> type) {
        // Null for a type that createServices did not create.
        return type.cast(services.get(new ComponentName(RuntimeEnvironment.getApplication(), type)));
    }

    private static void create(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        // setupService creates the service and runs its onCreate.
        Service service = Robolectric.setupService(type);
        ComponentName name = new ComponentName(app, type);
        services.put(name, service);
        Intent intent = new Intent(app, type);
        // onBind runs once here with a plain intent, and every later bindService for that intent
        // gets the same binder. For VelveMexService that is the LocalBinder, since the intent has
        // no action.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service.onBind(intent));
    }

    /**
     * Runs what is queued on the main looper and hands started services their intents.
     * Robolectric records every bindService as a started service too; the app's own starts that
     * have work to do carry extras (the engines' profile, the push message), while the one start
     * without extras (VelveMexService's) has no onStartCommand, so intents without extras are
     * taken as binds and not handed on.
     */
    public static void pump() {
        ShadowApplication shadow = shadowOf(RuntimeEnvironment.getApplication());
        boolean more = true;
        while (more) {
            // Idling first lets queued main-thread work issue its starts before they are read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadow.getNextStartedService();
            // The loop ends only when an idle leaves no started intent, so starts made inside
            // onStartCommand are handled too.
            more = started != null;
            if (more) {
                Service service = services.get(started.getComponent());
                // Example: a bind intent for OpenVPNService has no extras and is skipped, while a
                // start carrying the profile reaches onStartCommand; unregistered components are
                // skipped as well.
                if (service != null && started.getExtras() != null) {
                    service.onStartCommand(started, 0, ++startId);
                }
            }
        }
    }

    /** Pumps until the condition holds or the time runs out; answers the condition. */
    public static boolean waitFor(BooleanSupplier condition, long millis) {
        // Wall-clock deadline. The condition is checked every 20 ms, with a pump between checks,
        // since other threads may post work to the main looper.
        long end = System.currentTimeMillis() + millis;
        pump();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                // An interrupt ends the wait as failed and restores the flag for the caller.
                return false;
            }
            pump();
        }
        // Checked once more, so a condition that turns true at the deadline still counts.
        return condition.getAsBoolean();
    }
}
