/*
 * Walks LoginActivity's submit path against the provider process and a local relay: form checks,
 * the VPN permission prompt, the remembered login, refused logins and their reasons, a relay that
 * cannot bind, and rotation. The helpers chain together. open picks a protocol position on a fresh
 * login screen, and connect types the login and clicks submit. assertTunnel or awaitDialog then
 * reads StartConnect.awaitResult, which yields the tunnel intent on success or null when a dialog
 * was shown. After each test the relay is stopped and the static tunnel flag is cleared, so later
 * tests in the same JVM start from a stopped state.
 */
package net.velvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.socks.relay.core.server.SocksRelay;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import net.velvemex.activity.LoginActivity;
import net.velvemex.activity.TunnelActivity;
import net.velvemex.services.VelveMexService;
import net.velvemex.tunnel.process.ProxyLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Positions in the protocol spinner, passed to StartConnect.select.
     */
    private static final int SSL = 3;
    private static final int TUNNEL = 4;

    /**
     * Both the relay and the tunnel flag are static, so without this they would carry over into
     * the next test.
     */
    @After
    public void stopRelay() {
        SocksRelay.stop();
        LoginActivity.setTunnelRunning(false);
    }

    private static LoginActivity open(int position) {
        LoginActivity login = StartApp.openLogin();
        StartConnect.select(login, position);
        return login;
    }

    private static void type(LoginActivity login, String username, String password) {
        ((EditText) login.findViewById(R.id.activity_login_username_et)).setText(username);
        ((EditText) login.findViewById(R.id.activity_login_password_et)).setText(password);
    }

    private static void connect(LoginActivity login, String username, String password) {
        type(login, username, password);
        login.findViewById(R.id.activity_login_submit_btn).performClick();
    }

    /**
     * Three checks follow the protocol label. Opening a Socket throws unless something listens on
     * ProxyLauncher.localPort, and the service must hold the username. That username is fixed as
     * alice, so every caller must have typed alice.
     */
    private static void assertTunnel(String protocol) throws Exception {
        Intent tunnel = StartConnect.awaitResult();
        assertNotNull(tunnel);
        TunnelActivity screen = Robolectric.buildActivity(TunnelActivity.class, tunnel).setup().get();
        assertEquals("Protocol: " + protocol, text(screen.findViewById(R.id.activity_tunnel_protocol_tv)));
        new Socket("127.0.0.1", ProxyLauncher.localPort).close();
        assertEquals("alice", AppHost.service(VelveMexService.class).getUsername());
    }

    /**
     * The null result confirms the attempt ended without a tunnel before the dialog is read.
     */
    private static Dialog awaitDialog() {
        assertNull(StartConnect.awaitResult());
        return StartConnect.shownDialog();
    }

    private static String message(Dialog dialog) {
        return text(dialog.findViewById(android.R.id.message));
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void formIsCheckedAndOnlyAnAcceptedVpnPromptConnectsOverSsl() throws Exception {
        // An empty username and then an empty password each raise the same toast, so the count is
        // 2 and the latest text is the shared prompt.
        LoginActivity login = open(SSL);
        connect(login, "", "wonderland");
        connect(login, "alice", "");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(login.getString(R.string.info_enter_username_password), ShadowToast.getTextOfLatestToast());
        // Submit must stay clickable after a refused form, or the user could not retry.
        assertTrue(login.findViewById(R.id.activity_login_submit_btn).isClickable());

        connect(login, "alice", "wonderland");
        // The permission prompt uses request code 1; cancelling it must end the attempt quietly,
        // with no dialog.
        IntentForResult prompt = shadowOf(login).getNextStartedActivityForResult();
        assertEquals(1, prompt.requestCode);
        shadowOf(login).receiveResult(prompt.intent, Activity.RESULT_CANCELED, null);
        AppHost.pump();
        assertNull(ShadowDialog.getLatestDialog());

        connect(login, "alice", "wonderland");
        // Answering the next prompt with RESULT_OK lets the same login continue to the tunnel.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        assertTunnel("SSL");
    }

    @Test
    public void rememberedTunnelLoginFillsTheNextStart() throws Exception {
        // With a null prepare result, VpnService.prepare reports consent as already given, so no
        // prompt interrupts the connect.
        ShadowVpnService.setPrepareResult(null);
        LoginActivity login = open(TUNNEL);
        ((CheckBox) login.findViewById(R.id.activity_login_cb)).setChecked(true);
        connect(login, "alice", "wonderland");
        assertTunnel("Tunnel");
        // Two log lines are expected under this tag. Each has a port after " -w ", for example
        // "... -w 5000 ..." gives 5000. Binding a ServerSocket there succeeds only if no other
        // program holds that port.
        List<ShadowLog.LogItem> zebedee = ShadowLog.getLogsForTag("Mytag");
        assertEquals(2, zebedee.size());
        for (ShadowLog.LogItem started : zebedee) { // the port given as -w is free for zebedee
            new ServerSocket(Integer.parseInt(started.msg.split(" -w ")[1].split(" ")[0])).close();
        }

        // showLogin builds a new screen without touching the provider; the remembered username,
        // password and checkbox must be filled in.
        LoginActivity next = StartApp.showLogin();
        assertEquals("alice", text(next.findViewById(R.id.activity_login_username_et)));
        assertEquals("wonderland", text(next.findViewById(R.id.activity_login_password_et)));
        assertTrue(((CheckBox) next.findViewById(R.id.activity_login_cb)).isChecked());
    }

    @Test
    public void refusedLoginShowsTheListServersReason() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        LoginActivity login = open(SSL);
        connect(login, "alice", "wrong");
        Dialog dialog = awaitDialog();
        assertEquals("Wrong password for alice.", message(dialog));
        dialog.dismiss();

        connect(login, "bob", "builder");
        dialog = awaitDialog();
        assertEquals("The account bob has ended.", message(dialog));
        // The positive button carries the link label, and clicking it must start a view intent for
        // the renewal URL.
        assertEquals(login.getString(R.string.error_auth_link_anchor), text(dialog.findViewById(android.R.id.button1)));
        dialog.findViewById(android.R.id.button1).performClick();
        AppHost.pump();
        assertEquals("https://provider.example/renew", shadowOf(login).getNextStartedActivity().getDataString());

        // The list server goes down between the login answer and the reason lookup.
        int served = Provider.requests().size();
        connect(login, "alice", "wrong");
        long end = System.currentTimeMillis() + 10000;
        while (Provider.requests().size() == served && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        Provider.stop();
        assertEquals(login.getString(R.string.error_network), message(awaitDialog()));
    }

    @Test
    public void tunnelNotCreatedIsReportedAndStopsTheService() throws Exception {
        ShadowVpnService.setPrepareResult(null);
        LoginActivity login = open(SSL);
        List<ServerSocket> taken = new ArrayList<>();
        // All 30 ports from 1080 to 1109 are bound on loopback; a port already in use throws and
        // is skipped, since it is unavailable to the relay just the same.
        for (int port = 1080; port < 1110; port++) { // every port the relay may take
            try {
                taken.add(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
            } catch (IOException takenAlready) {
            }
        }
        // The finally block releases the ports even when an assertion fails, so later tests can
        // bind them.
        try {
            connect(login, "alice", "wonderland");
            assertEquals(login.getString(R.string.error_tunnel_not_created), message(awaitDialog()));
            // A tunnel that could not be created must also leave the service stopped.
            assertFalse(AppHost.service(VelveMexService.class).isRunning());
        } finally {
            for (ServerSocket socket : taken) {
                socket.close();
            }
        }
    }

    @Test
    public void rotationKeepsTheTypedTextAndTheChosenServer() {
        // The controller is built directly, instead of through StartApp, so that recreate can be
        // called on it later.
        Provider.start();
        AppHost.createServices();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity login = controller.get();
        AppHost.waitFor(() -> login.findViewById(R.id.activity_login_server_list_sp).isShown(), 10000);
        StartConnect.select(login, TUNNEL);
        ((Spinner) login.findViewById(R.id.activity_login_server_list_sp)).setSelection(1);
        AppHost.pump();
        type(login, "alice", "secret");

        // recreate destroys and rebuilds the activity, so the typed text and the server choice
        // must survive through the saved instance state.
        LoginActivity turned = controller.recreate().get();
        Spinner servers = turned.findViewById(R.id.activity_login_server_list_sp);
        AppHost.waitFor(servers::isShown, 10000);
        assertEquals("alice", text(turned.findViewById(R.id.activity_login_username_et)));
        assertEquals("secret", text(turned.findViewById(R.id.activity_login_password_et)));
        assertEquals("Provider Tunnel Oslo", servers.getSelectedItem());
    }
}
