/*
 * Robolectric tests checking that the app's web links and screen layout follow the UI mode.
 * StartLinks.clickLinks returns the intents started by the links, and these are compared in order
 * with urls(). In the default mode each one is an ACTION_VIEW of the URL. After StartLinks.setMode
 * to television, each one targets WebTvActivity with the URL in the "WEB_CONTENT" extra, and that
 * activity keeps followed links in its WebView and walks back through their history. The last test
 * checks the requested orientation in each mode, and that login controls dim to 0.65 alpha when
 * they lose focus.
 */
package net.velvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.View;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.List;

import net.velvemex.activity.LoginActivity;
import net.velvemex.activity.TunnelActivity;
import net.velvemex.activity.WebTvActivity;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebLinksTest {

    /** Logo and tunnel logo: the loaded list's website; then the privacy page and the dialog's link. */
    private static List<String> urls() throws Exception {
        // Fetched once because it fills both the first and the last slot. The list's order has to
        // match the order in which clickLinks returns its intents, since both tests compare the
        // two by index.
        String site = StartLinks.website();
        return Arrays.asList(site, "https://provider.example/privacy", StartLinks.LINK, site);
    }

    @Test
    public void logoPrivacyDialogAndTunnelLinksOpenBrowser() throws Exception {
        List<Intent> started = StartLinks.clickLinks();
        List<String> urls = urls();
        // Only the first urls.size() intents are checked. A shorter list from clickLinks fails
        // with IndexOutOfBoundsException rather than with an assertion.
        for (int i = 0; i < urls.size(); i++) {
            assertEquals(Intent.ACTION_VIEW, started.get(i).getAction());
            assertEquals(urls.get(i), started.get(i).getDataString());
        }
    }

    @Test
    public void onTelevisionLinksOpenWebTvWhichLoadsThemAndGoesBackThroughHistory() throws Exception {
        // Set before clickLinks so that the intents collected are the ones produced in television
        // mode.
        StartLinks.setMode(Configuration.UI_MODE_TYPE_TELEVISION);
        List<Intent> started = StartLinks.clickLinks();
        List<String> urls = urls();
        for (int i = 0; i < urls.size(); i++) {
            assertEquals(WebTvActivity.class.getName(), started.get(i).getComponent().getClassName());
            assertEquals(urls.get(i), started.get(i).getStringExtra("WEB_CONTENT"));
        }

        // Index 1 is the privacy page, so the activity is built from that intent and is expected
        // to load its "WEB_CONTENT" URL during setup.
        WebTvActivity web = Robolectric.buildActivity(WebTvActivity.class, started.get(1)).setup().get();
        WebView view = web.findViewById(R.id.webView);
        ShadowWebView shadow = shadowOf(view);
        assertEquals(urls.get(1), shadow.getLastLoadedUrl());
        // A link followed in the page stays in this WebView; back returns to the page, then leaves.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(view, "https://provider.example/terms"));
        assertEquals("https://provider.example/terms", shadow.getLastLoadedUrl());
        // Robolectric's WebView keeps no history of its own: record the two pages as loaded.
        shadow.pushEntryToHistory(urls.get(1));
        shadow.pushEntryToHistory("https://provider.example/terms");
        // With two history entries, the first back press goes back one page (one goBack, and the
        // URL returns to the privacy page) and leaves the activity open. The second press, with no
        // page left behind, finishes the activity.
        web.onBackPressed();
        assertEquals(1, shadow.getGoBackInvocations());
        assertEquals(urls.get(1), view.getUrl());
        assertFalse(web.isFinishing());
        web.onBackPressed();
        assertTrue(web.isFinishing());
    }

    @Test
    public void televisionAndCarTurnScreensLandscapeAndTvFocusDimsLoginControls() {
        // The default mode gives portrait. Car and television modes must give landscape, for
        // TunnelActivity as well as for LoginActivity.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, StartApp.openLogin().getRequestedOrientation());
        StartLinks.setMode(Configuration.UI_MODE_TYPE_CAR);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, StartApp.openLogin().getRequestedOrientation());
        StartLinks.setMode(Configuration.UI_MODE_TYPE_TELEVISION);
        LoginActivity.setTunnelRunning(true);
        TunnelActivity tunnel = Robolectric.buildActivity(TunnelActivity.class).setup().get();
        // Reset at once so that the static flag is false again before the login screen below is
        // opened.
        LoginActivity.setTunnelRunning(false);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, tunnel.getRequestedOrientation());

        LoginActivity login = StartApp.openLogin();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, login.getRequestedOrientation());
        int[] controls = {R.id.activity_login_protocol_type_sp, R.id.activity_login_server_list_sp,
                R.id.activity_login_cb, R.id.activity_login_submit_btn};
        // A television has no touch mode: focus moves between the controls.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        for (int id : controls) {
            View control = login.findViewById(id);
            assertTrue(control.requestFocus());
            control.clearFocus();
            // Unfocused controls are expected at 0.65 alpha and focused ones at exactly 1, so each
            // control is checked right after losing focus and again after regaining it.
            assertEquals(0.65f, control.getAlpha(), 0.001f);
            assertTrue(control.requestFocus());
            assertEquals(1f, control.getAlpha(), 0f);
        }
    }
}
