/*
 * Builds an OpenVPN profile for one server on a background thread and reports it to a
 * VpnProfileCallback. A template config is picked by server type or host text, then
 * character-mapped, base-64 decoded and followed by a per-server suffix before ConfigParser reads
 * it. The profile gets the app set, a name and fixed fields, is registered and saved through
 * ProfileManager, and is wrapped in a VpnProfileResult holding either the profile or the
 * exception.
 */
package net.velvemex.profile;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.ProfileManager;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import net.velvemex.models.ServerEndpoint;
import net.velvemex.registry.ServiceRegistry;
import net.velvemex.util.VelveMexUtils;

public class VpnProfileLoader extends AsyncTask<Void, Void, VpnProfileResult> {

    private final VpnProfileCallback callback;
    private final Context context;
    private final ServerEndpoint server;
    private final HashSet<String> excludedApps;

    public VpnProfileLoader(
            VpnProfileCallback callback, Context context,
            ServerEndpoint server, HashSet<String> excludedApps)
    {
        this.callback = callback;
        this.context = context;
        this.server = server;
        this.excludedApps = excludedApps;
    }

    @Override
    protected VpnProfileResult doInBackground(Void... voids) {
        // The server's host string is passed as config; it both selects the UDP template and
        // becomes the profile name.
        return buildProfile(server.getHost());
    }

    protected VpnProfileResult buildProfile(String config) {

        VpnProfileResult result;
        String cfgFile, suffix = "";
        VelveMexUtils storageManager = ServiceRegistry.getService(VelveMexUtils.class);

        // Type 3 uses files/ovpncfgs and appends a single-host route for the getPort() value
        // through net_gateway.
        if(server.getType() == 3) {

            suffix = "\nroute " + server.getPort() + " 255.255.255.255 net_gateway";

            cfgFile = storageManager.readAssetFile("files/ovpncfgs");

        } else if(config.toLowerCase().indexOf("udp") != -1) {
            cfgFile = storageManager.readAssetFile("files/ovpncfgu");

            Log.d("ACTIVNO", "ip server: "+server.getPort());
            suffix = "\nremote"+ " " + server.getPort() + " 800 udp\n" +
                    "remote"+ " " + server.getPort() + " 443 tcp";
        } else {

            // All other servers use files/ovpncfgt with an HTTP proxy at the getPort() value on
            // port 7080.
            cfgFile = storageManager.readAssetFile("files/ovpncfgt");

            // Connect through the server's HTTP proxy
            suffix = "\nhttp-proxy" + " " + server.getPort() + " " + 7080;
        }

        try {
            // Characters are mapped before decoding. A malformed asset makes decodeBase64 throw,
            // and the catch below turns that into an error result.
            String configuration = VelveMexUtils.decodeBase64(
                    VelveMexUtils.mapCharsForward(context, cfgFile)
            );

            // Chaining the two streams lets the parser read template and suffix as one config. The
            // suffix begins with a newline so it cannot run onto the template's last line.
            List<InputStream> streams = Arrays.asList(
                    new ByteArrayInputStream(configuration.getBytes()),
                    new ByteArrayInputStream(suffix.getBytes())
            );

            SequenceInputStream seqStreams = new SequenceInputStream(Collections.enumeration(streams));
            InputStreamReader isr = new InputStreamReader(seqStreams);

            ConfigParser configParser = new ConfigParser();
            configParser.parseConfig(isr);
            VpnProfile profile = configParser.convertProfile();

            // The excludedApps set is assigned by reference, so the profile and the caller share
            // one set.
            profile.mAllowedAppsVpn = excludedApps;
            profile.mName = config;

            if(server.getType() == 3) {
                profile.am_2 = "sslVPN";
            }

            // am_2 is set only for type 3 servers; R is always set to "15".
            profile.R = "15";

            // The profile is added, saved and listed in ProfileManager before the result is built,
            // so it is stored before the callback sees it.
            ProfileManager pm = ProfileManager.getInstance(context);
            pm.addProfile(profile);
            pm.saveProfile(context, profile);
            pm.saveProfileList(context);
            result = new VpnProfileResult(null, profile);
        } catch(Exception ex) {
            ex.printStackTrace();
            result = new VpnProfileResult(ex, null);
        }

        return result;
    }

    @Override
    protected void onPostExecute(VpnProfileResult result) {
        deliverResult(result);
    }

    /**
     * Calls the base onPostExecute and then the callback. onPostExecute runs on the UI thread, so
     * the callback does too.
     */
    protected void deliverResult(VpnProfileResult result) {
        super.onPostExecute(result);

        callback.onProfileResult(result);
    }
}
