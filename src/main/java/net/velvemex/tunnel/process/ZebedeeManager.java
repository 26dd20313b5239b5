/*
 * Launches two zebedee clients that tunnel to host: one maps local socksPort to remote port 7085,
 * the other maps local dnsPort to remote port 53. Each finds its local port by searching from 8080
 * or 8053, takes a second port from a throwaway ServerSocket for the -w option, and writes its own
 * pid file, so the two can run side by side. socksPort is what ProxyLauncher forwards to outside
 * secure mode.
 */
package net.velvemex.tunnel.process;

import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;

import net.velvemex.util.VelveMexUtils;
import net.velvemex.util.Systemcpp;

public class ZebedeeManager {
    public static int socksPort;
    public static int dnsPort;
    String host;

    public ZebedeeManager(String host) {
        this.host = host;
    }


    public boolean startZebedee() {


        socksPort = VelveMexUtils.findFreePort(8080, 30);
        if (socksPort == 0) return false;
        ServerSocket zebedeeSocket = null;
        try {
            // Port 0 asks the system for any free ephemeral port.
            zebedeeSocket = new ServerSocket(0);
            zebedeeSocket.setSoTimeout(0);
            // Closed at once, so the port is free for zebedee; getLocalPort still answers it.
            zebedeeSocket.close();
        } catch (IOException e) {

            e.printStackTrace();

            // A failed socket open returns before zebedee is launched, but socksPort keeps the
            // value already found.
            return false;
        }
        int port = zebedeeSocket.getLocalPort();


        // With socksPort 8080, the last argument reads 8080:host:7085.
        final String zebedeeArgs = String.format("/data/data/net.velvemex/zebedee -v %s -i %s -w %s -T %s %s:%s:%s", 6, "/data/data/net.velvemex/zebedee-vpn.pid", port, 7090, socksPort, host, 7085);
        Log.e("Mytag", "*************** : Zebedee: " + zebedeeArgs);
        Systemcpp.exec(zebedeeArgs);

        return true;
    }


    public boolean startZebedeeDns() {


        dnsPort = VelveMexUtils.findFreePort(8053, 30);
        if (dnsPort == 0) {
            return false;
        }
        ServerSocket zebedeeSocket = null;
        try {
            zebedeeSocket = new ServerSocket(0);
            zebedeeSocket.setSoTimeout(0);
            // Closed at once, so the port is free for zebedee; getLocalPort still answers it.
            zebedeeSocket.close();
        } catch (IOException e) {

            e.printStackTrace();

            return false;
        }
        int port = zebedeeSocket.getLocalPort();


        // Differs from startZebedee only in the pid file zebedee2-vpn.pid, the -T value 7091 and
        // the target dnsPort:host:53.
        final String zebedeeArgs = String.format("/data/data/net.velvemex/zebedee -v %s -i %s -w %s -T %s %s:%s:%s", 6, "/data/data/net.velvemex/zebedee2-vpn.pid", port, 7091, dnsPort, host, 53);
        Log.e("Mytag", "*************** : Zebedee: " + zebedeeArgs);
        Systemcpp.exec(zebedeeArgs);

        return true;
    }
}
