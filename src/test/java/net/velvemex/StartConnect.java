/*
 * Drives the login screen through a full connect under Robolectric, reading its choices from
 * environment variables, then prints the outcome. connect sets both spinners and the two fields,
 * skips the system VPN prompt and clicks Connect. awaitResult then pumps until either a
 * TunnelActivity start appears in the application's started-activity queue or a non-progress
 * dialog is showing. When a tunnel starts, the test builds that screen itself from the intent,
 * lets its clock run and clicks Disconnect. connect, select, awaitResult, shownDialog and
 * dialogText are static so other tests reuse the same steps.
 */
package net.velvemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import java.time.Duration;

import net.velvemex.activity.LoginActivity;
import net.velvemex.activity.TunnelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

/**
 * Jobs 3-7 from the start: chooses PROTOCOL (0 SSL, 1 Tunnel, 2 OpenVPN, 3 SSL VPN, 4 Cisco;
 * default 0) and SERVER (its position, default 0), types USERNAME and PASSWORD (alice/wonderland),
 * accepts the VPN prompt, clicks Connect and prints the dialog shown, or the tunnel screen, whose
 * duration then ticks for three seconds before Disconnect returns to the login screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartConnect {
    /**
     * A protocol value's position in this string is its spinner position: protocol 3 gives
     * indexOf("3") = 2, protocol 4 gives 0.
     */
    private static final String ORDER = "42301"; // the protocol values in the spinner's order

    @Test
    public void start() {
        LoginActivity login = StartApp.openLogin();
        // Kept as a number because it also decides below whether to wait for the server's logout
        // request.
        int protocol = Integer.parseInt(env("PROTOCOL", "0"));
        Intent tunnel = connect(login, protocol, Integer.parseInt(env("SERVER", "0")),
                env("USERNAME", "alice"), env("PASSWORD", "wonderland"));
        StartApp.printLogin(login);
        System.out.println("== Connect clicked");
        // Null means the login screen answered with a dialog, or the 60 s wait ran out with
        // neither result.
        if (tunnel == null) {
            Dialog dialog = shownDialog();
            System.out.println(dialog == null ? "== nothing within 60 s" : "== dialog\n" + dialogText());
            return;
        }
        // Robolectric only records started activities, so the tunnel screen is built here from the
        // captured intent.
        TunnelActivity screen = Robolectric.buildActivity(TunnelActivity.class, tunnel).setup().get();
        AppHost.pump();
        printTunnel(screen);
        // Idling one second at a time lets each one-second duration update run, so the second
        // print should show the clock three seconds on.
        for (int second = 0; second < 3; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        System.out.println("== three seconds later");
        printTunnel(screen);
        screen.findViewById(R.id.activity_tunnel_stop_Service_btn).performClick();
        // Peeks without consuming, so the intent is still there for getNextStartedActivity in the
        // summary line.
        AppHost.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null, 10000);
        // SSL and Tunnel also log out at the server, which answers in the background.
        AppHost.waitFor(() -> Provider.requests().stream().anyMatch(r -> r.startsWith("GET /logout")), protocol < 2 ? 10000 : 0);
        System.out.println("== Disconnect clicked: " + shadowOf(screen).getNextStartedActivity().getComponent().getShortClassName()
                + " started; the provider saw " + Provider.requests());
    }

    /**
     * Prints the server, protocol, duration and Disconnect button through StartApp's field
     * printer.
     */
    private static void printTunnel(TunnelActivity screen) {
        System.out.println("== tunnel screen");
        StartApp.printField(screen.findViewById(R.id.activity_tunnel_server_name_tv));
        StartApp.printField(screen.findViewById(R.id.activity_tunnel_protocol_tv));
        StartApp.printField(screen.findViewById(R.id.activity_tunnel_duration_tv));
        StartApp.printField(screen.findViewById(R.id.activity_tunnel_stop_Service_btn));
    }

    /**
     * Closes any message shown, selects the protocol (its value) and the server (its position),
     * types the login, gives the VPN consent and clicks Connect; answers the intent of the
     * TunnelActivity started, or null when a dialog shows instead.
     */
    static Intent connect(LoginActivity login, int protocol, int server, String username, String password) {
        // A dialog left from an earlier step would make awaitResult return null at once, so it is
        // closed before clicking Connect.
        if (shownDialog() != null) {
            shownDialog().dismiss();
        }
        // Turns the protocol value into its spinner position through ORDER.
        select(login, ORDER.indexOf(String.valueOf(protocol)));
        ((Spinner) login.findViewById(R.id.activity_login_server_list_sp)).setSelection(server);
        ((EditText) login.findViewById(R.id.activity_login_username_et)).setText(username);
        ((EditText) login.findViewById(R.id.activity_login_password_et)).setText(password);
        // With a null prepare result, VpnService.prepare reports consent as already given, so no
        // system prompt interrupts the connect.
        ShadowVpnService.setPrepareResult(null);
        login.findViewById(R.id.activity_login_submit_btn).performClick();
        return awaitResult();
    }

    /** Selects the spinner position and waits for that protocol's server list. */
    static void select(LoginActivity login, int position) {
        // Looked up first so the wait below can check the server spinner that the protocol change
        // refreshes.
        Spinner servers = login.findViewById(R.id.activity_login_server_list_sp);
        ((Spinner) login.findViewById(R.id.activity_login_protocol_type_sp)).setSelection(position);
        // Pumping runs the spinner's selection listener; the wait then allows up to 10 s for the
        // server list to appear.
        AppHost.pump();
        AppHost.waitFor(servers::isShown, 10000);
    }

    /** Pumps until TunnelActivity is started (its intent is answered) or a dialog shows (null). */
    static Intent awaitResult() {
        // A one-element array lets the lambda keep the intent, since a lambda may capture only
        // effectively final locals.
        Intent[] tunnel = new Intent[1];
        // startedTunnel drains the queue, so the first tunnel intent found is kept rather than
        // looked for again. The wait ends on that intent, on a shown dialog, or after 60 s; a
        // dialog alone leaves the slot null.
        AppHost.waitFor(() -> (tunnel[0] = tunnel[0] != null ? tunnel[0] : startedTunnel()) != null
                || shownDialog() != null, 60000);
        return tunnel[0];
    }

    private static Intent startedTunnel() {
        Intent intent;
        // Reads the application's queue until empty, discarding any other started activity on the
        // way.
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(TunnelActivity.class.getName())) {
                return intent;
            }
        }
        return null;
    }

    /** The dialog on screen, unless it is the progress. */
    static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The progress dialog shown while connecting is not a result, so only a showing dialog of
        // another kind counts, and only the latest one is looked at.
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    /** The shown dialog's "title: message", or its message when it has no title. */
    static String dialogText() {
        Dialog dialog = shownDialog();
        // Requires a showing AlertDialog: with none, or another kind, the cast or the lookups
        // fail.
        CharSequence title = shadowOf((AlertDialog) dialog).getTitle();
        String message = ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        // A title "Error" and message "Bad login" give "Error: Bad login"; an empty title gives
        // just "Bad login".
        return title == null || title.length() == 0 ? message : title + ": " + message;
    }

    private static String env(String name, String otherwise) {
        String value = System.getenv(name);
        // An empty variable counts as unset, so PROTOCOL="" still selects protocol 0.
        return value == null || value.isEmpty() ? otherwise : value;
    }
}
