package net.velvemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.TextView;

import net.velvemex.activity.LoginActivity;
import net.velvemex.activity.TunnelActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVpnService;

/**
 * Job 6 from the start: Cisco (OpenConnect) with alice/wonderland reaches the tunnel screen while
 * the provider's stand-in listens, then, with it stopped, the same connect shows the error.
 */
@RunWith(RobolectricTestRunner.class)
public class StartCisco {

    @Test
    public void start() {
        LoginActivity login = StartApp.openLogin();
        ShadowVpnService.setPrepareResult(null);
        Intent tunnel = connect(login, "alice", "wonderland");
        ActivityController<TunnelActivity> screen = Robolectric.buildActivity(TunnelActivity.class, tunnel).setup();
        AppHost.pump();
        System.out.println("== tunnel screen");
        print(screen.get().findViewById(R.id.activity_tunnel_server_name_tv));
        print(screen.get().findViewById(R.id.activity_tunnel_protocol_tv));
        print(screen.get().findViewById(R.id.activity_tunnel_duration_tv));
        System.out.println(started(screen.get()) == null ? "(it stays: bound to the engine, which reports 5)" : "back to login");
        screen.pause().stop().destroy();

        Provider.stop();
        System.out.println("== the provider's stand-in stopped; Connect again on the login screen");
        connect(login, "alice", "wonderland");
    }

    /** Types the login, clicks Connect and prints what follows: the tunnel screen or a dialog. */
    static Intent connect(LoginActivity login, String username, String password) {
        StartApp.printSpinner("Protocol", login.findViewById(R.id.activity_login_protocol_type_sp));
        StartApp.printSpinner("Server", login.findViewById(R.id.activity_login_server_list_sp));
        ((TextView) login.findViewById(R.id.activity_login_username_et)).setText(username);
        ((TextView) login.findViewById(R.id.activity_login_password_et)).setText(password);
        System.out.println("typed " + username + "/" + password + ", clicked Connect");
        login.findViewById(R.id.activity_login_submit_btn).performClick();
        AppHost.waitFor(() -> started(login) != null || alert() != null, 10000);
        Intent next = shadowOf(login).getNextStartedActivity();
        if (next != null) {
            System.out.println("started " + (next.getComponent() != null ? next.getComponent().getShortClassName() : "the VPN permission prompt"));
        } else if (alert() != null) {
            System.out.println("dialog: " + ((TextView) alert().findViewById(android.R.id.message)).getText());
        }
        return next;
    }

    static Intent started(Activity activity) {
        return shadowOf(activity).peekNextStartedActivity();
    }

    /** The showing dialog, but the progress. */
    static Dialog alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && !(dialog instanceof ProgressDialog) ? dialog : null;
    }

    static void print(TextView view) {
        System.out.println("[" + view.getClass().getSimpleName() + "] " + view.getText());
    }
}
