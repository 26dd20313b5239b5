/*
 * Maps gson-xml parses of the provider's XML onto app models. The server list becomes a
 * ServerCatalog grouped by server type; login-failure answers come back as
 * AuthFailedReasonResponse.
 */
package net.velvemex.xml;

import com.stanfy.gsonxml.GsonXml;

import net.velvemex.models.ServerCatalog;
import net.velvemex.models.ServerEndpoint;

/**
 * Turns the provider's XML answers into the app's models.
 */
public class ApiResponseMapper {
    private final GsonXml gsonXml;

    public ApiResponseMapper(GsonXml gsonXml) {
        this.gsonXml = gsonXml;
    }

    public ServerCatalog mapServersList(String xml, boolean secure) {
        ServerListResponse response = gsonXml.fromXml(xml, ServerListResponse.class);
        ServerCatalog catalog = new ServerCatalog(secure);
        catalog.setName(response.name);
        catalog.setLevel(response.level);
        catalog.setEnabled(response.enabled);
        // A missing message becomes an empty string, so this mapper never passes null to
        // setMessage.
        catalog.setMessage(response.message != null ? response.message : "");
        // With no server elements the list stays null, giving a catalog with only its header
        // fields.
        if (response.server != null) {
            for (ServerItem item : response.server) {
                // Each item goes into both the endpoint list and the name list of its type, in
                // document order, so the two lists grow in step.
                catalog.getServersAt(item.type).add(
                        new ServerEndpoint(item.name, item.ip, item.port, item.type, item.label));
                catalog.getServerNamesAt(item.type).add(item.name);
            }
        }
        return catalog;
    }

    public AuthFailedReasonResponse mapAuthFailedReasonResponse(String xml) {
        return gsonXml.fromXml(xml, AuthFailedReasonResponse.class);
    }
}
