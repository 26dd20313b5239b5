/*
 * Checks start-up under Robolectric. The application registers its services and preferences and
 * creates two notification channels. LoginActivity, opened with the hosted services, then fills
 * its server list from bundled entries.
 */
package net.velvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.Spinner;

import net.velvemex.activity.LoginActivity;
import net.velvemex.registry.ServiceRegistry;
import net.velvemex.server.ServerApiProvider;
import net.velvemex.util.NetworkMonitor;
import net.velvemex.util.PreferenceStore;
import net.velvemex.util.VelveMexUtils;
import net.velvemex.xml.ApiResponseMapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @Test
    public void startRegistersServicesAndOpensLoginWithBundledList() {
        Context app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof VelveMexAndroidApplication);
        assertNotNull(ServiceRegistry.getService(VelveMexUtils.class));
        assertNotNull(ServiceRegistry.getService(ServerApiProvider.class));
        assertNotNull(ServiceRegistry.getService(NetworkMonitor.class));
        assertNotNull(ServiceRegistry.getService(ApiResponseMapper.class));
        PreferenceStore prefs = ServiceRegistry.getService(PreferenceStore.class);
        // Application start has already stored first run as false.
        assertFalse(prefs.isFirstRun());
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel("openvpn_bg"));
        assertNotNull(notifications.getNotificationChannel("openvpn_newstat"));

        // Provider is stopped before the login screen opens, and the assertions below expect only
        // bundled entries.
        Provider.stop();
        // Created before the activity so that its binds reach registered binders.
        AppHost.createServices();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spinner protocols = login.findViewById(R.id.activity_login_protocol_type_sp);
        Spinner servers = login.findViewById(R.id.activity_login_server_list_sp);
        // The server spinner turns visible once loading ends; waitFor pumps for up to 10 seconds
        // until it does.
        assertTrue(AppHost.waitFor(() -> servers.getVisibility() == View.VISIBLE, 10000));
        assertEquals(5, protocols.getCount());
        assertEquals(login.getString(R.string.protocol_cisco), protocols.getSelectedItem());
        // At least two servers, each named "Bundled Cisco…", show the list was filled from bundled
        // data for the default protocol.
        assertTrue(servers.getCount() >= 2);
        for (int i = 0; i < servers.getCount(); i++) {
            assertTrue(String.valueOf(servers.getItemAtPosition(i)).startsWith("Bundled Cisco"));
        }
    }
}
