/*
 * Clicks the app's four links twice, once on a handset and once with the UI mode set to
 * television, and prints the intent each click starts. clickLinks opens a fresh login screen,
 * clicks the logo and privacy text, raises an auth-failure dialog and presses its link button. It
 * then builds a tunnel screen and clicks its logo. Because each click's intent is taken off the
 * activity's queue straight away, the returned list lines up with CLICKED. In television mode
 * every captured intent is also fed into WebTvActivity to print the URL its WebView loaded.
 */
package net.velvemex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

import net.velvemex.activity.LoginActivity;
import net.velvemex.activity.TunnelActivity;
import net.velvemex.activity.WebTvActivity;
import net.velvemex.registry.ServiceRegistry;
import net.velvemex.util.PreferenceStore;
import net.velvemex.util.VelveMexUtils;
import net.velvemex.xml.ApiResponseMapper;
import net.velvemex.xml.AuthFailedReasonResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * From the start: the login logo, the privacy text, a dialog's link and the tunnel logo,
 * first on a handset, then in television mode, where WebTvActivity shows the page.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLinks {

    /**
     * Set as the failure dialog's link, so the dialog click is expected to carry this address.
     */
    static final String LINK = "https://provider.example/renew";
    /**
     * Indexed in the order clickLinks adds intents; a list longer than four would overrun it.
     */
    static final String[] CLICKED = {"login logo", "privacy text", "dialog link", "tunnel logo"};

    @Test
    public void links() throws Exception {
        System.out.println("== handset");
        List<Intent> started = clickLinks();
        System.out.println("the list's website: " + website());
        for (int i = 0; i < started.size(); i++) {
            System.out.println(CLICKED[i] + ": " + describe(started.get(i)));
        }
        // Set before the second clickLinks, whose new login and tunnel screens read the television
        // mode.
        setMode(Configuration.UI_MODE_TYPE_TELEVISION);
        System.out.println("== television");
        started = clickLinks();
        for (int i = 0; i < started.size(); i++) {
            Intent intent = started.get(i);
            System.out.println(CLICKED[i] + ": " + describe(intent));
            // Assumes that in television mode each of the four links targets WebTvActivity; the
            // intent is handed to it to load the page.
            WebTvActivity web = Robolectric.buildActivity(WebTvActivity.class, intent).setup().get();
            WebView view = web.findViewById(R.id.webView);
            System.out.println("  WebTvActivity loaded " + shadowOf(view).getLastLoadedUrl());
        }
    }

    static void setMode(int type) {
        UiModeManager modes = (UiModeManager) RuntimeEnvironment.getApplication().getSystemService(Context.UI_MODE_SERVICE);
        shadowOf(modes).setCurrentModeType(type);
    }

    /** The website (message) of the server list that the login screen loaded and stored. */
    static String website() throws Exception {
        // Reads the stored server configuration, base64-decodes it and maps it as a server list,
        // whose message holds the website.
        String list = VelveMexUtils.decodeBase64(ServiceRegistry.getService(VelveMexUtils.class).readServerConfig());
        return ServiceRegistry.getService(ApiResponseMapper.class).mapServersList(list, false).getMessage();
    }

    /** Opens login and clicks each link in turn; answers the activities they started. */
    static List<Intent> clickLinks() throws Exception {
        List<Intent> started = new ArrayList<>();
        LoginActivity login = StartApp.openLogin();
        login.findViewById(R.id.image_website_logo).performClick();
        // getNextStartedActivity consumes the intent; a click that started nothing adds null.
        started.add(shadowOf(login).getNextStartedActivity());
        login.findViewById(R.id.activity_login_privacy_tv).performClick();
        started.add(shadowOf(login).getNextStartedActivity());

        // Type 2 with a link and message makes the dialog manager show a failure dialog whose
        // positive button follows the link.
        AuthFailedReasonResponse reason = new AuthFailedReasonResponse();
        reason.type = 2;
        reason.message = "Your subscription has ended";
        reason.link = LINK;
        login.getDialogManager().showAuthFailure(reason);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Pumping lets the button's click handler finish before the started activity is read.
        AppHost.pump();
        started.add(shadowOf(login).getNextStartedActivity());

        // What LoginActivity leaves for the tunnel screen once a tunnel is up.
        ServiceRegistry.getService(PreferenceStore.class).setCurrentServer("Bundled SSL 1");
        // Marks a tunnel as running for the tunnel screen built below; it is cleared before
        // returning so the next pass starts without it.
        LoginActivity.setTunnelRunning(true);
        Intent tunnelIntent = new Intent(login, TunnelActivity.class).putExtra("PROTOCOL", website());
        TunnelActivity tunnel = Robolectric.buildActivity(TunnelActivity.class, tunnelIntent).setup().get();
        tunnel.findViewById(R.id.image_website_logo).performClick();
        started.add(shadowOf(tunnel).getNextStartedActivity());
        LoginActivity.setTunnelRunning(false);
        return started;
    }

    /**
     * ACTION_VIEW intents are shown by their URI; any other intent is assumed to name a component
     * and carry WEB_CONTENT.
     */
    static String describe(Intent intent) {
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            return "ACTION_VIEW " + intent.getData();
        }
        return intent.getComponent().getShortClassName() + " WEB_CONTENT=" + intent.getStringExtra("WEB_CONTENT");
    }
}
