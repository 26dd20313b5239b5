/*
 * Asserts what the tunnel screen shows and how each connection mode is torn down. tunnel reuses
 * StartConnect.connect and builds the started TunnelActivity. disconnect clicks Disconnect, waits
 * for a LoginActivity start and ends the screen's lifecycle. Checks read the screen's text views,
 * the ongoing notification posted under "openvpn_bg", and the static LoginActivity tunnel flag.
 * After each test the SOCKS relay is stopped and that flag cleared, so a failed test leaves
 * neither behind for the next.
 */
package net.velvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import com.socks.relay.core.server.SocksRelay;

import de.blinkt.openvpn.core.OpenVPNService;

import java.time.Duration;

import net.velvemex.activity.LoginActivity;
import net.velvemex.activity.TunnelActivity;
import net.velvemex.registry.ServiceRegistry;
import net.velvemex.services.VelveMexService;
import net.velvemex.util.PreferenceStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The tunnel screen and disconnecting. */
@RunWith(RobolectricTestRunner.class)
public class TunnelActivityTest {

    @After
    public void stopRelay() {
        SocksRelay.stop();
        LoginActivity.setTunnelRunning(false);
    }

    private static ActivityController<TunnelActivity> tunnel(LoginActivity login, int protocol) {
        // Server position 0 with fixed credentials; a dialog instead of a tunnel start fails the
        // assertion.
        Intent started = StartConnect.connect(login, protocol, 0, "alice", "wonderland");
        assertNotNull(started);
        ActivityController<TunnelActivity> screen = Robolectric.buildActivity(TunnelActivity.class, started).setup();
        AppHost.pump();
        return screen;
    }

    /** Waits for the login screen to be started again. */
    private static boolean returnsToLogin() {
        // getNextStartedActivity consumes intents, so once a login start is seen the array
        // remembers it; other started intents are dropped.
        boolean[] login = new boolean[1];
        return AppHost.waitFor(() -> login[0] || (login[0] = isLogin(shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity())), 10000);
    }

    private static boolean isLogin(Intent started) {
        return started != null && started.getComponent().getClassName().equals(LoginActivity.class.getName());
    }

    private static void disconnect(ActivityController<TunnelActivity> screen) {
        screen.get().findViewById(R.id.activity_tunnel_stop_Service_btn).performClick();
        assertTrue(returnsToLogin());
        // The screen is taken through the rest of its lifecycle, as Android would after it
        // finishes.
        screen.pause().stop().destroy();
    }

    private static String text(TunnelActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Lets the clock run for the given number of the screen's one-second updates. */
    private static void tick(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    private static Notification notification() {
        NotificationManager manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
        // The notification is looked up by the id "openvpn_bg".hashCode(); null when none is
        // posted under it.
        return shadowOf(manager).getNotification("openvpn_bg".hashCode());
    }

    @Test
    public void screenShowsServerProtocolTickingDurationAndKeepsTheTunnelOnBack() {
        LoginActivity login = StartApp.openLogin();
        TunnelActivity screen = tunnel(login, 1).get();
        assertEquals("Server: Provider Tunnel Paris", text(screen, R.id.activity_tunnel_server_name_tv));
        assertEquals("Protocol: Tunnel", text(screen, R.id.activity_tunnel_protocol_tv));
        // The clock starts at zero, and three one-second ticks give 00:00:03.
        assertEquals("00:00:00", text(screen, R.id.activity_tunnel_duration_tv));
        tick(3);
        assertEquals("00:00:03", text(screen, R.id.activity_tunnel_duration_tv));
        Notification ongoing = notification();
        assertEquals("openvpn_bg", ongoing.getChannelId());
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(screen.getColor(R.color.next_vpn_notify_text_color), ongoing.color);

        // Back keeps the screen and tunnel alive; one more tick reaching 00:00:04 shows the clock
        // kept counting.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        tick(1);
        assertEquals("00:00:04", text(screen, R.id.activity_tunnel_duration_tv));
        // While the tunnel runs, a newly opened login screen goes straight on to the tunnel
        // screen.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(TunnelActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disconnectStopsTheTunnelOfEachKindOfModeAndReturnsToLogin() throws Exception {
        LoginActivity login = StartApp.openLogin();
        PreferenceStore prefs = ServiceRegistry.getService(PreferenceStore.class);
        ((CheckBox) login.findViewById(R.id.activity_login_cb)).setChecked(false);
        prefs.setUsername("remembered before");
        ActivityController<TunnelActivity> screen = tunnel(login, 0);
        // Protocol 0 runs through VelveMexService, which must be running until Disconnect.
        assertTrue(AppHost.service(VelveMexService.class).isRunning());
        disconnect(screen);
        assertFalse(AppHost.service(VelveMexService.class).isRunning());
        assertTrue(AppHost.waitFor(() -> Provider.requests().stream().anyMatch(r -> r.startsWith("GET /logout")), 10000));
        assertNull(notification());
        assertFalse(LoginActivity.isTunnelRunning());
        assertEquals("", prefs.getUsername());

        // Protocol 2 posts nothing under the checked id even while connected.
        screen = tunnel(login, 2);
        assertNull(notification());
        disconnect(screen);

        screen = tunnel(login, 4);
        disconnect(screen);
        // Checks the connection state the openconnect service reports after its disconnect.
        assertEquals(6, AppHost.service(app.openconnect.core.OpenVpnService.class).getConnectionState());
        assertFalse(LoginActivity.isTunnelRunning());
    }

    @Test
    public void disconnectReportedByTheEngineReturnsToLogin() throws Exception {
        LoginActivity login = StartApp.openLogin();
        ActivityController<TunnelActivity> screen = tunnel(login, 4);
        // Stopping the engine directly, without Disconnect, must still bring the login screen back
        // and remove the notification.
        AppHost.service(app.openconnect.core.OpenVpnService.class).stopVPN();
        assertTrue(returnsToLogin());
        assertNull(notification());
        screen.pause().stop().destroy();

        tunnel(login, 2);
        // The same for protocol 2, whose engine is stopped through OpenVPNService.
        AppHost.service(OpenVPNService.class).stopVPN(false);
        assertTrue(returnsToLogin());
        assertFalse(LoginActivity.isTunnelRunning());
    }
}
