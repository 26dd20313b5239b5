/*
 * Starts the SOCKS relay, or retargets it when it is already running. A fresh start picks
 * localPort by searching from 1080, and forwards to the stunnel listen port when secure is set,
 * otherwise to zebedee's SOCKS port, so the matching manager must have started first.
 */
package net.velvemex.tunnel.process;

import com.socks.relay.core.server.SocksRelay;

import net.velvemex.util.VelveMexUtils;

public class ProxyLauncher {
    private String target;
    public static int localPort;
    private boolean secure;

    public ProxyLauncher(String localIp, String targetIp, boolean secure) {
        // target joins the two constructor strings as "first:second", the form handed to
        // SocksRelay.
        this.target = localIp + ":" + targetIp;
        this.secure = secure;

    }

    public boolean start() {
        // A running relay keeps its port, so localPort is left as it was and only the target
        // changes.
        if (SocksRelay.isRunning()) {
            SocksRelay.updateTarget(target);

        } else {
            localPort = VelveMexUtils.findFreePort(1080, 30);
            if (localPort == 0) return false;
            SocksRelay.start(localPort, secure ? StunnelManager.listenPort : ZebedeeManager.socksPort, target);

        }
        return true;
    }
}
