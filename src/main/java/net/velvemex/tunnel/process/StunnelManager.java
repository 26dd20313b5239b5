/*
 * Runs stunnel from a config written just before launch, and deletes that config once exec
 * returns. The listen port, either given or found by searching from 8080, is published in the
 * static listenPort, which ProxyLauncher forwards to in secure mode. start and startOnPort both
 * funnel into startWithOptions with foreground set to true. killStunnel ends the process by
 * reading its pid from stunnel-vpn.pid in the app data directory.
 */
package net.velvemex.tunnel.process;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

import net.velvemex.util.VelveMexUtils;
import net.velvemex.util.Systemcpp;

public class StunnelManager {

    public static int listenPort;
    public static int dnsPort;
    private String host;
    private String secret;

    public StunnelManager(String host, String secret) {
        this.host = host;
        this.secret = secret;

    }

    public boolean start() {
        return startOnPort(-1);
    }

    public boolean startOnPort(int port) {
        return startWithOptions(port, true);
    }

    public boolean startWithOptions(int port, boolean foreground) {

        // A port of 0 or below means search; startOnPort(9000) uses 9000 exactly as given.
        listenPort = port > 0 ? port : VelveMexUtils.findFreePort(8080, 30);
        if (listenPort <= 0) {
            return false;
        }
        dnsPort = VelveMexUtils.findFreePort(8053, 30);
        if(dnsPort==0){
            return false;
        }

        VelveMexUtils.writeStunnelConfig(secret, host, listenPort, foreground);
        String executableArgs = String.format("/data/data/net.velvemex/stunnel %s", "/data/data/net.velvemex/stunnel.conf");
        Systemcpp.exec(executableArgs);

        // The config file is removed once exec returns, so it does not stay on disk after launch.
        VelveMexUtils.deleteFile("/data/data/net.velvemex/stunnel.conf");

        return true;

    }

    public static void killStunnel() {
        try {
            String executable = "stunnel";
            BufferedReader pidReader = new BufferedReader(new InputStreamReader(new FileInputStream("/data/data/net.velvemex/" + executable + "-vpn.pid")));
            String pidLine = pidReader.readLine();
            pidReader.close();
            // A missing or empty pid file, or a non-numeric pid, lands in the catch and is only
            // logged.
            int pid = Integer.parseInt(pidLine.trim());
            android.os.Process.killProcess(pid);
            Log.e("StunnelManager", "killed process " + executable);
        } catch (Exception e) {
            Log.e("StunnelManager", "unable to kill stunnel");
        }
    }
}
