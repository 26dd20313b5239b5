package net.velvemex.tunnel.process;

import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.util.Locale;

import net.velvemex.util.Systemcpp;

public class Tun2SocksManager {


    /**
     * Launches tun2socks on the VPN interface fd. A null descriptor does nothing.
     */
    public void startTun2Socks(ParcelFileDescriptor vpnParcelFileDescriptor) {
        if (vpnParcelFileDescriptor != null) {

            int vpnFd = vpnParcelFileDescriptor.getFd();
            int mtu = 1500;
            String netIp = "2";
            String dnsGatewayIp = "1";

            String executableArgs = String.format(
                    Locale.ENGLISH,
                    "/data/data/net.velvemex/tun2socks --netif-ipaddr %s --netif-netmask 255.255.255.0 --socks-server-addr 127.0.0.1:%d --tunfd %d --tunmtu %d --loglevel 4 --pid %stun2socks-vpn.pid --dnsgw %s:%d",
                    String.format(Locale.ENGLISH, "10.0.10.%s", netIp),
                    ProxyLauncher.localPort,
                    vpnFd,
                    mtu,
                    "/data/data/net.velvemex/",
                    String.format(Locale.ENGLISH, "10.0.10.%s", dnsGatewayIp),
                    DnsLauncher.dnsPort);

            Log.e("Mytag","***************\u00a0: "+executableArgs);

            Systemcpp.exec(executableArgs);


        }
    }

}
