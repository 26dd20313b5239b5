/*
 * Drives a Cisco connect from the login screen and checks both ends of the hand-off.
 * StartConnect.connect returns an intent for TunnelActivity, and OpenVpnService's external bundle
 * holds the typed login and the chosen server. A TunnelActivity built from that intent shows the
 * same server and protocol and holds the very same info object. The other two tests expect a
 * dialog instead of a tunnel: the unknown-error text when the provider process is down, and the
 * provider's own reason after a status broadcast reports a failure.
 */
package net.velvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import app.openconnect.core.OpenVpnService;

import net.velvemex.activity.LoginActivity;
import net.velvemex.activity.TunnelActivity;
import net.velvemex.models.VpnConnectionInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Connecting with Cisco (OpenConnect, protocol 4) through the engine's stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CiscoConnectTest {

    /**
     * getText returns a CharSequence, so it is turned into a String before assertEquals compares
     * it with a literal.
     */
    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void connectHandsTheLoginToTheEngineAndTheTunnelScreenGetsItBack() {
        // openLogin also starts the provider process unless PROVIDER is set to off, so the server
        // list is fetched live.
        LoginActivity login = StartApp.openLogin();
        Intent tunnel = StartConnect.connect(login, 4, 1, "alice", "wonderland");
        assertEquals(TunnelActivity.class.getName(), tunnel.getComponent().getClassName());
        // The bundle is taken from the service instance AppHost hands out; the assertSame at the
        // end relies on this being the object the tunnel screen later holds.
        VpnConnectionInfo info = AppHost.service(OpenVpnService.class).getExternalBundle();
        // Joining the fields with spaces checks all four at once; here the domain field carries
        // the provider's home URL and the host is the display name of the second listed Cisco
        // server.
        assertEquals("alice wonderland https://provider.example/home Provider Cisco Oslo",
                info.username + " " + info.password + " " + info.domain + " " + info.server.getHost());

        // setup runs the activity through create, start and resume; pump then lets posted work
        // finish before the labels are read.
        TunnelActivity screen = Robolectric.buildActivity(TunnelActivity.class, tunnel).setup().get();
        AppHost.pump();
        assertEquals("Server: Provider Cisco Oslo", text(screen.findViewById(R.id.activity_tunnel_server_name_tv)));
        assertEquals("Protocol: Cisco", text(screen.findViewById(R.id.activity_tunnel_protocol_tv)));
        // No further activity may be started, so the tunnel screen accepts the connection instead
        // of bouncing elsewhere.
        assertNull(shadowOf(screen).getNextStartedActivity());
        // Private fields are read by name, so renaming tunnelController or connectionInfo breaks
        // this test.
        Object session = ReflectionHelpers.getField(screen, "tunnelController");
        assertSame(info, ReflectionHelpers.getField(session, "connectionInfo"));
    }

    @Test
    public void connectWhereNothingListensShowsTheUnknownError() {
        // The provider is stopped first and showLogin is used rather than openLogin, because
        // openLogin would start the provider again.
        Provider.stop();
        LoginActivity login = StartApp.showLogin();
        // A null result means no tunnel intent came back; the outcome is read from the shown
        // dialog instead.
        assertNull(StartConnect.connect(login, 4, 0, "alice", "wonderland"));
        assertEquals(login.getString(R.string.error_unknown), StartConnect.dialogText());
    }

    @Test
    public void authFailureShowsTheProvidersReasonForTheTypedLogin() {
        LoginActivity login = StartApp.openLogin();
        // Without consent yet, Connect keeps the login and asks for the VPN permission.
        ((TextView) login.findViewById(R.id.activity_login_username_et)).setText("alice");
        ((TextView) login.findViewById(R.id.activity_login_password_et)).setText("wrong");
        // The submit click leaves the connection waiting for a status report, which the test
        // delivers by hand on the next line.
        login.findViewById(R.id.activity_login_submit_btn).performClick();
        // State 7 is sent as the test's failure report; the screen is then expected to fetch the
        // reason for the typed login.
        login.sendBroadcast(new Intent("app.openconnect.VPN_STATUS").putExtra("app.openconnect.connectionState", 7));
        // The reason arrives after a network lookup, so the test polls for the dialog with a bound
        // of 10000 instead of reading it at once.
        AppHost.waitFor(() -> StartConnect.shownDialog() != null, 10000);
        assertEquals("Wrong password for alice.", StartConnect.dialogText());
    }
}
