/*
 * Picks a local port for pdnsd by searching from 7053, writes its config and launches it; the
 * chosen port stays in the static dnsPort that Tun2SocksManager reads for its DNS gateway.
 */
package net.velvemex.tunnel.process;

import net.velvemex.util.VelveMexUtils;
import net.velvemex.util.Systemcpp;

public class DnsLauncher {

    public static int dnsPort;

    public boolean start(boolean pdnsGateway) {

        dnsPort = VelveMexUtils.findFreePort(7053, 30);
        if (dnsPort == 0) {
            return false;
        }

        VelveMexUtils.writePdnsdConfig(pdnsGateway);

        String executableArgs = String.format("/data/data/net.velvemex/pdnsd -d -c %s", "/data/data/net.velvemex/pdnsd.conf");
        Systemcpp.exec(executableArgs);

        return true;

    }

}
