package net.velvemex;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import net.velvemex.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the host would: Robolectric creates VelveMexAndroidApplication (its onCreate
 * runs), the app's services are created and bound, and the launcher screen opens. It prints the
 * login screen and exits. Run with the README's start command; the environment variable START
 * names another walk-through to run from the same start (START=Settings runs StartSettings).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) throws ClassNotFoundException {
        String job = System.getenv("START");
        Class<?> run = job == null || job.isEmpty() ? StartApp.class : Class.forName("net.velvemex.Start" + job);
        Result result = JUnitCore.runClasses(run);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        printLogin(openLogin());
    }

    /**
     * Starts the provider's stand-in (unless PROVIDER=off), creates the app's services and opens
     * the launcher screen with its server list loaded.
     */
    static LoginActivity openLogin() {
        if (!"off".equals(System.getenv("PROVIDER"))) {
            Provider.start();
        }
        return showLogin();
    }

    /** Creates the app's services and opens the launcher screen with its server list loaded. */
    static LoginActivity showLogin() {
        AppHost.createServices();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Spinner servers = login.findViewById(R.id.activity_login_server_list_sp);
        AppHost.waitFor(() -> servers.getVisibility() == View.VISIBLE, 10000);
        return login;
    }

    static void printLogin(LoginActivity login) {
        Spinner servers = login.findViewById(R.id.activity_login_server_list_sp);
        System.out.println("== " + login.getString(R.string.app_name) + ": login screen");
        printSpinner("Protocol", login.findViewById(R.id.activity_login_protocol_type_sp));
        printSpinner("Server", servers);
        printField(login.findViewById(R.id.activity_login_username_et));
        printField(login.findViewById(R.id.activity_login_password_et));
        printField(login.findViewById(R.id.activity_login_cb));
        printField(login.findViewById(R.id.activity_login_submit_btn));
        printField(login.findViewById(R.id.activity_login_privacy_tv));
    }

    static void printSpinner(String label, Spinner spinner) {
        System.out.println(label + ":");
        for (int i = 0; i < spinner.getCount(); i++) {
            String mark = i == spinner.getSelectedItemPosition() ? " (selected)" : "";
            System.out.println("  " + spinner.getItemAtPosition(i) + mark);
        }
    }

    static void printField(TextView view) {
        CharSequence text = view.getText().length() > 0 ? view.getText() : view.getHint();
        System.out.println("[" + view.getClass().getSimpleName() + "] " + text);
    }
}
