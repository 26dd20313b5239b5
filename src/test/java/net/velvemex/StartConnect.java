package net.velvemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Spinner;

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
 * Jobs 3-6 from the start: chooses PROTOCOL (0 SSL, 1 Tunnel, 2 OpenVPN, 3 SSL VPN, 4 Cisco;
 * default 0), types USERNAME and PASSWORD (alice/wonderland), accepts the VPN prompt, clicks
 * Connect and prints the dialog shown or the tunnel screen.
 */
@RunWith(RobolectricTestRunner.class)
public class StartConnect {
    private static final String ORDER = "42301"; // the protocol values in the spinner's order

    @Test
    public void start() {
        String protocol = env("PROTOCOL", "0");
        LoginActivity login = StartApp.openLogin();
        select(login, ORDER.indexOf(protocol));
        ((EditText) login.findViewById(R.id.activity_login_username_et)).setText(env("USERNAME", "alice"));
        ((EditText) login.findViewById(R.id.activity_login_password_et)).setText(env("PASSWORD", "wonderland"));
        StartApp.printLogin(login);
        ShadowVpnService.setPrepareResult(null);
        System.out.println("== Connect clicked");
        login.findViewById(R.id.activity_login_submit_btn).performClick();

        Intent tunnel = awaitResult();
        if (tunnel != null) {
            TunnelActivity screen = Robolectric.buildActivity(TunnelActivity.class, tunnel).setup().get();
            AppHost.pump();
            System.out.println("== tunnel screen");
            StartApp.printField(screen.findViewById(R.id.activity_tunnel_server_name_tv));
            StartApp.printField(screen.findViewById(R.id.activity_tunnel_protocol_tv));
            StartApp.printField(screen.findViewById(R.id.activity_tunnel_duration_tv));
        } else if (shownDialog() == null) {
            System.out.println("== nothing within 60 s");
        } else {
            Dialog dialog = shownDialog();
            System.out.println("== dialog");
            StartApp.printField(dialog.findViewById(android.R.id.message));
            StartApp.printField(dialog.findViewById(android.R.id.button1));
        }
    }

    /** Selects the spinner position and waits for that protocol's server list. */
    static void select(LoginActivity login, int position) {
        Spinner servers = login.findViewById(R.id.activity_login_server_list_sp);
        ((Spinner) login.findViewById(R.id.activity_login_protocol_type_sp)).setSelection(position);
        AppHost.pump();
        AppHost.waitFor(servers::isShown, 10000);
    }

    /** Pumps until TunnelActivity is started (its intent is answered) or a dialog shows (null). */
    static Intent awaitResult() {
        Intent[] tunnel = new Intent[1];
        AppHost.waitFor(() -> (tunnel[0] = tunnel[0] != null ? tunnel[0] : startedTunnel()) != null
                || shownDialog() != null, 60000);
        return tunnel[0];
    }

    private static Intent startedTunnel() {
        Intent intent;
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
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    private static String env(String name, String otherwise) {
        String value = System.getenv(name);
        return value == null || value.isEmpty() ? otherwise : value;
    }
}
