/*
 * Loads the server catalog from the remote API or from the stored copy and passes it to a
 * ServerListListener. refreshServerList picks the source, and remote results return through
 * ServerListCallback into parseServerList or loadServerList. parseServerList maps characters,
 * base-64 decodes and maps the JSON to a ServerCatalog, using the bundled files/server asset when
 * decoding fails. onServerListReceived either stores the list or parses the stored one again, then
 * calls the listener.
 */
package net.velvemex.server;

import net.velvemex.R;
import net.velvemex.activity.BaseActivity;
import net.velvemex.codec.Base64FormatException;
import net.velvemex.interfaces.ServerApi;
import net.velvemex.models.ServerCatalog;
import net.velvemex.registry.ServiceRegistry;
import net.velvemex.ui.DialogHelper;
import net.velvemex.util.NetworkMonitor;
import net.velvemex.util.VelveMexUtils;
import net.velvemex.util.PreferenceStore;
import net.velvemex.xml.ApiResponseMapper;

public class ServerListLoader {

    /**
     * One-shot flag set by setForceRefresh. It sends the next non-local refresh to the server even
     * when settings are not expired, and is cleared as soon as it is used.
     */
    private boolean forceRefresh = false;
    private PreferenceStore timestamps;
    private BaseActivity context;
    private ServerListListener callback;
    private VelveMexUtils storage;
    private DialogHelper messenger;
    /**
     * Last raw list text from any load path; it is package-private so ServerListCallback can write
     * it.
     */
    String serverListJson;

    public ServerListLoader(BaseActivity context, ServerListListener callback,
                            PreferenceStore timestamps, VelveMexUtils storage) {
        this.timestamps = timestamps;
        this.context = context;
        this.callback = callback;
        this.storage = storage;

        this.messenger = new DialogHelper(context);
    }

    public void refreshServerList(boolean forceLocal) {

        // The stored list is read before the remote call so the callback can fall back to it.
        String storedList = storage.readServerConfig();

        // Get server list from remote service when update interval expired
        if (!forceLocal && (storage.isSettingsExpired() || forceRefresh)) {

            forceRefresh = false;

            final ServerApiProvider provider = ServiceRegistry.getService(ServerApiProvider.class);
            final ServerApi serverApi = provider.getServerApi();

            // The request is asynchronous; its result arrives later through ServerListCallback,
            // not as a return from this method.
            serverApi.getServers(new ServerListCallback(this, storedList));
        }
        // Otherwise parse the stored list
        else {

            serverListJson = storedList;
            parseServerList(serverListJson, false);
        }
    }

    void loadServerList(String json) {
        serverListJson = json;
        // The stored text is parsed first. When no network is available, the message is shown and
        // the same text is parsed again, so the listener receives the catalog twice.
        parseServerList(serverListJson, false);

        // Warn user when there is no network
        NetworkMonitor networkMonitor = ServiceRegistry.getService(NetworkMonitor.class);
        if (!networkMonitor.isNetworkAvailable()) {
            messenger.showMessage(
                    context.getString(R.string.error_get_server_list)
            );

            parseServerList(json, false);
        }
    }

    final void parseServerList(String serverListJson, boolean forceServerUpdate) {

        // Only Base64FormatException is caught here. Other exceptions, such as an
        // IllegalArgumentException from mapping, reach the caller, where ServerListCallback
        // handles that type.
        String encrypted = VelveMexUtils.mapCharsForward(context, serverListJson);
        try {
            String json = VelveMexUtils.decodeBase64(encrypted);

            ServerCatalog catalog = ServiceRegistry.getService(ApiResponseMapper.class)
                    .mapServersList(json, forceServerUpdate);
            // The catalog keeps the raw encoded text as its label, which onServerListReceived
            // writes to storage.
            catalog.setLabel(serverListJson);

            onServerListReceived(catalog);
        } catch (Base64FormatException ex) {
            ex.printStackTrace();

            // Fall back to the bundled server list
            String defaultConfig = ServiceRegistry.getService(VelveMexUtils.class)
                    .readAssetFile("files/server");

            // The bundled list is parsed with the force flag off.
            parseServerList(defaultConfig, false);
        }
    }

    public void setForceRefresh(boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
    }

    public void onServerListReceived(ServerCatalog catalog) {

        // An enabled catalog is not saved. Instead a nonempty stored list is parsed again, which
        // makes its own pass through this method, so the listener hears about both catalogs.
        if (catalog.isEnabled()) {
            String storedList = storage.readServerConfig();
            if (storedList != null && !storedList.isEmpty()) {
                parseServerList(storedList, false);
            }
        } else {
            // Otherwise the raw text becomes the new stored list. The last-update time is advanced
            // only when the catalog reports secure.
            storage.writeServerConfig(catalog.getLabel());

            if (catalog.isSecure()) {
                timestamps.setLastUpdateTime(System.currentTimeMillis());
            }
        }

        // Call user-defined callback
        callback.onServerList(catalog);
    }

}
