package net.velvemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.Spinner;
import android.widget.TextView;

import net.velvemex.activity.LoginActivity;
import net.velvemex.registry.ServiceRegistry;
import net.velvemex.util.PreferenceStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

/**
 * Job 5 from the start: OpenVPN (tcp server) and SSL VPN connect as alice with the provider's
 * stand-in up, then both once more with it stopped.
 */
@RunWith(RobolectricTestRunner.class)
public class StartOpenVpn {

    @Test
    public void start() {
        LoginActivity login = StartApp.openLogin();
        ShadowVpnService.setPrepareResult(null);
        print(connect(login, 1, 1));
        print(connect(login, 2, 0));
        Provider.stop();
        System.out.println("== the provider's stand-in stopped");
        print(connect(login, 1, 1));
        print(connect(login, 2, 0));
    }

    private static void print(String result) {
        String uuid = ServiceRegistry.getService(PreferenceStore.class).getProfileName();
        System.out.println(result.equals("TunnelActivity") ? "-> TunnelActivity opened, profile " + uuid
                : "-> dialog: " + result);
    }

    /**
     * Selects the protocol and server (spinner positions), types alice's login and clicks Connect;
     * answers the screen started, or the dialog shown as "title: message".
     */
    static String connect(LoginActivity login, int protocol, int server) {
        Spinner protocols = login.findViewById(R.id.activity_login_protocol_type_sp);
        Spinner servers = login.findViewById(R.id.activity_login_server_list_sp);
        protocols.setSelection(protocol);
        AppHost.pump();
        AppHost.waitFor(servers::isShown, 5000);
        servers.setSelection(server);
        ((TextView) login.findViewById(R.id.activity_login_username_et)).setText("alice");
        ((TextView) login.findViewById(R.id.activity_login_password_et)).setText("wonderland");
        System.out.println("== " + protocols.getSelectedItem() + ", " + servers.getSelectedItem()
                + ": Connect as alice");
        Dialog before = ShadowDialog.getLatestDialog();
        login.findViewById(R.id.activity_login_submit_btn).performClick();
        Intent[] started = new Intent[1];
        AppHost.waitFor(() -> started[0] != null || (started[0] = shadowOf(login).getNextStartedActivity()) != null
                || message(before) != null, 15000);
        return started[0] != null ? started[0].getComponent().getShortClassName().replace(".activity.", "")
                : message(before);
    }

    /** The title and message of a new dialog showing (not the progress), or null. */
    private static String message(Dialog before) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || dialog == before || dialog instanceof ProgressDialog || !dialog.isShowing()) {
            return null;
        }
        CharSequence title = shadowOf((AlertDialog) dialog).getTitle();
        String message = ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
        return title == null || title.length() == 0 ? message : title + ": " + message;
    }
}
