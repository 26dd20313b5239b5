/*
 * Checks where the login screen's server list comes from. A live fetch is stored and reused within
 * six hours. An unreachable list server gives the stored list. A stored value that is not Base64
 * gives the bundled list, and no network gives the bundled list with an error dialog. Switching
 * protocol swaps the listed servers and restores the server last chosen for each protocol.
 */
package net.velvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.util.Base64;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import net.velvemex.activity.LoginActivity;
import net.velvemex.registry.ServiceRegistry;
import net.velvemex.util.PreferenceStore;
import net.velvemex.util.VelveMexUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServerListTest {

    /**
     * Joins the spinner's items with ", ", for example two items A and B give "A, B"; an empty
     * spinner gives "".
     */
    private static String names(Spinner spinner) {
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < spinner.getCount(); i++) {
            names.append(i == 0 ? "" : ", ").append(spinner.getItemAtPosition(i));
        }
        return names.toString();
    }

    private static Spinner servers(LoginActivity login) {
        return login.findViewById(R.id.activity_login_server_list_sp);
    }

    /**
     * The XML is stored Base64-encoded, the same form readServerConfig returns and the fetch test
     * decodes.
     */
    private static void store(String xml) {
        ServiceRegistry.getService(VelveMexUtils.class)
                .writeServerConfig(Base64.encodeToString(xml.getBytes(), Base64.NO_WRAP));
    }

    @Test
    public void listIsFetchedFromTheListServerStoredAndReusedWithinSixHours() {
        Provider.start();
        LoginActivity login = StartApp.openLogin();
        assertEquals("Provider Cisco Paris, Provider Cisco Oslo", names(servers(login)));
        PreferenceStore prefs = ServiceRegistry.getService(PreferenceStore.class);
        assertTrue(System.currentTimeMillis() - prefs.getLastUpdateTime() < 60000);
        // The stored config holds an SSL server, though the spinner shows only Cisco ones, so the
        // stored list spans every protocol.
        String stored = ServiceRegistry.getService(VelveMexUtils.class).readServerConfig();
        assertTrue(new String(Base64.decode(stored, Base64.DEFAULT)).contains("Provider SSL Oslo"));

        // Opening the screen again must send no new request to the list server.
        int fetches = Provider.requests().size();
        LoginActivity again = StartApp.openLogin();
        assertEquals("Provider Cisco Paris, Provider Cisco Oslo", names(servers(again)));
        assertEquals(fetches, Provider.requests().size());
    }

    @Test
    public void unreachableListServerGivesTheStoredListAndBadDataTheBundledOne() {
        Provider.stop();
        // The stored list holds a single Cisco server, so the SSL list it yields is empty.
        store("<serverlist><name>s</name><level>1</level><enabled>false</enabled><message></message>"
                + "<server><name>Stored Cisco</name><ip>127.0.0.1</ip><port>0</port><type>4</type>"
                + "<label>x</label></server></serverlist>");
        // showLogin keeps the provider stopped, so the list must come from what was stored.
        LoginActivity login = StartApp.showLogin();
        assertEquals("Stored Cisco", names(servers(login)));
        // SSL, which the stored list lacks: submit asks for a server. A device's spinner reports no
        // selection in an empty list, where Robolectric's by default reports position 0.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            StartConnect.select(login, 3);
            ((EditText) login.findViewById(R.id.activity_login_username_et)).setText("alice");
            ((EditText) login.findViewById(R.id.activity_login_password_et)).setText("wonderland");
            login.findViewById(R.id.activity_login_submit_btn).performClick();
        } finally {
            // The property is cleared in finally so other tests keep Robolectric's default spinner
            // behaviour.
            System.clearProperty("robolectric.useRealSpinnerSelection");
        }
        assertEquals(login.getString(R.string.info_select_server), ShadowToast.getTextOfLatestToast());

        // A value that does not decode as Base64 must fall back to the bundled list.
        ServiceRegistry.getService(VelveMexUtils.class).writeServerConfig("%%% not base64 %%%");
        assertEquals("Bundled Cisco 1, Bundled Cisco 2", names(servers(StartApp.showLogin())));
    }

    @Test
    public void noNetworkShowsTheListErrorOverTheStoredList() {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Clearing all networks and the active network info makes the device look offline.
        shadowOf(connectivity).clearAllNetworks();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LoginActivity login = StartApp.showLogin();
        assertEquals("Bundled Cisco 1, Bundled Cisco 2", names(servers(login)));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(login.getString(R.string.error_get_server_list), message.getText().toString());
    }

    @Test
    public void switchingProtocolListsItsServersAndBringsBackTheOneChosen() {
        Provider.stop();
        LoginActivity login = StartApp.showLogin();
        Spinner servers = servers(login);
        StartConnect.select(login, 3);
        assertEquals("Bundled SSL 1, Bundled SSL 2", names(servers));
        // Choosing SSL's second server must be remembered when the protocol changes and changes
        // back.
        servers.setSelection(1);
        AppHost.pump();
        StartConnect.select(login, 4);
        assertEquals("Bundled Tunnel 1, Bundled Tunnel 2", names(servers));
        // The tunnel list starts at its first server rather than at the index chosen for SSL.
        assertEquals(0, servers.getSelectedItemPosition());
        StartConnect.select(login, 3);
        assertEquals("Bundled SSL 2", servers.getSelectedItem());
    }
}
