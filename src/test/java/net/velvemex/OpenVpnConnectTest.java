/*
 * Checks the OpenVPN and SSL VPN connects and three ways they fail. The first test installs an app
 * and stores APPS_JSON with that app deselected, then connects. It reads the profile saved under
 * the name PreferenceStore holds and expects the app's package to be the only entry in
 * mAllowedAppsVpn. It also expects the typed password in OpenVPNStatusService's cached passwords
 * under the same name. The second test expects a dialog three times, in order: no reply when the
 * provider is down, stunnel failing when its DNS ports are taken, and a config error when the
 * bundled config names no remote server.
 */
package net.velvemex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.preference.PreferenceManager;
import android.util.Base64;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.OpenVPNStatusService;
import de.blinkt.openvpn.core.ProfileManager;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import net.velvemex.activity.LoginActivity;
import net.velvemex.registry.ServiceRegistry;
import net.velvemex.util.PreferenceStore;
import net.velvemex.util.VelveMexUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Connecting over OpenVPN (protocol spinner position 1) and SSL VPN (position 2). */
@RunWith(RobolectricTestRunner.class)
public class OpenVpnConnectTest {
    /**
     * The same package name is used to install the app and as the key in the stored JSON, so the
     * two must match.
     */
    private static final String GAME = "org.example.game";

    @Test
    public void openVpnAndSslVpnReachTheTunnelScreenWithoutTheDeselectedApp() throws Exception {
        StartSettings.install(GAME, "Game", true);
        // The JSON maps each package name to its label, package name and selected flag; selected
        // false marks this app as deselected.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("APPS_JSON",
                "{\"apps\":{\"" + GAME + "\":{\"label\":\"Game\",\"packageName\":\"" + GAME + "\",\"selected\":false}}}")
                .apply();
        LoginActivity login = StartApp.openLogin();
        assertNotNull(StartConnect.connect(login, 2, 1, "alice", "wonderland"));
        String uuid = ServiceRegistry.getService(PreferenceStore.class).getProfileName();
        VpnProfile profile = ProfileManager.get(login, uuid);
        assertEquals(Collections.singleton(GAME), profile.mAllowedAppsVpn);
        // cachedPasswords is private and static, so it is made accessible and read with a null
        // instance.
        Field cache = OpenVPNStatusService.class.getDeclaredField("cachedPasswords");
        cache.setAccessible(true);
        assertEquals("wonderland", ((Map<?, ?>) cache.get(null)).get(uuid));

        assertNotNull(StartConnect.connect(login, 3, 0, "alice", "wonderland"));
    }

    @Test
    public void noReplyAFailedCheckAndStunnelNotStartingShowTheirErrors() throws Exception {
        LoginActivity login = StartApp.openLogin();
        // The provider stops only after openLogin has loaded the server list, so only the connect
        // itself finds no reply.
        Provider.stop();
        assertNull(StartConnect.connect(login, 2, 1, "alice", "wonderland"));
        assertEquals(login.getString(R.string.error_no_server_reply), StartConnect.dialogText());

        // Every port from 8053 on that stunnel could take for its DNS port is taken.
        List<ServerSocket> taken = new ArrayList<>();
        try {
            // The 30 ports from 8053 to 8082 are bound on loopback with a backlog of 1, leaving
            // stunnel no free DNS port in that range.
            for (int port = 8053; port < 8083; port++) {
                try {
                    taken.add(new ServerSocket(port, 1, InetAddress.getLoopbackAddress()));
                } catch (IOException inUse) {
                    // taken by another program: just as good
                }
            }
            assertNull(StartConnect.connect(login, 3, 0, "alice", "wonderland"));
            assertEquals(login.getString(R.string.unable_to_start_stunnel), StartConnect.dialogText());
        } finally {
            for (ServerSocket socket : taken) {
                socket.close();
            }
        }

        // A bundled config that names no remote server.
        ServiceRegistry.getLocator().register(VelveMexUtils.class,
                new VelveMexUtils(ServiceRegistry.getService(PreferenceStore.class), login) {
                    @Override
                    public String readAssetFile(String filename) {
                        return Base64.encodeToString("client\ndev tun\n".getBytes(), Base64.NO_WRAP);
                    }
                });
        assertNull(StartConnect.connect(login, 3, 0, "alice", "wonderland"));
        assertEquals(login.getString(R.string.config_error_found) + ": " + login.getString(R.string.error_no_remote),
                StartConnect.dialogText());
    }
}
