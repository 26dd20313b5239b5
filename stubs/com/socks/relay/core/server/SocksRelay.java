// Stand-in for the SOCKS relay library (com.socks.relay.core.server.SocksRelay).
package com.socks.relay.core.server;

import android.util.Log;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * A SOCKS5 server on 127.0.0.1 (no authentication, CONNECT only) that connects every client to
 * the tunnel's local port, whatever destination it asks for, and pipes both ways.
 */
public class SocksRelay {
    private static final String TAG = "SocksRelay";
    private static ServerSocket server;
    private static volatile int targetPort;
    private static volatile String target;
    private static final Set<Closeable> open = new HashSet<>();

    public static synchronized boolean isRunning() {
        return server != null && !server.isClosed();
    }

    public static synchronized void start(int localPort, int targetPort, String target) {
        if (isRunning())
            return;
        SocksRelay.targetPort = targetPort;
        SocksRelay.target = target;
        final ServerSocket listener;
        try {
            listener = new ServerSocket();
            listener.setReuseAddress(true);
            listener.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), localPort));
        } catch (IOException e) {
            Log.e(TAG, "cannot listen on port " + localPort, e);
            return;
        }
        server = listener;
        daemon(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        final Socket client = listener.accept();
                        daemon(new Runnable() {
                            @Override
                            public void run() {
                                serve(client);
                            }
                        });
                    }
                } catch (IOException e) {
                    // the listener was closed
                }
            }
        });
    }

    /** Retargets the relay to "host:port", the new tunnel's local port. */
    public static void updateTarget(String target) {
        SocksRelay.target = target;
        targetPort = Integer.parseInt(target.substring(target.lastIndexOf(':') + 1));
    }

    public static synchronized void stop() {
        closeQuietly(server);
        server = null;
        for (Closeable c : new ArrayList<>(open))
            closeQuietly(c);
        open.clear();
    }

    private static void serve(Socket client) {
        Socket upstream = new Socket();
        track(client, true);
        track(upstream, true);
        try {
            DataInputStream in = new DataInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            // greeting: version 5, the methods offered; only "no authentication" (0) is taken
            if (in.readUnsignedByte() != 5)
                return;
            byte[] methods = new byte[in.readUnsignedByte()];
            in.readFully(methods);
            boolean noAuth = false;
            for (byte m : methods)
                noAuth |= m == 0;
            out.write(new byte[]{5, (byte) (noAuth ? 0 : 0xFF)});
            if (!noAuth)
                return;

            // request: version, command, reserved, address type, address, port
            if (in.readUnsignedByte() != 5)
                return;
            int command = in.readUnsignedByte();
            in.readUnsignedByte();
            int type = in.readUnsignedByte();
            String destination;
            if (type == 1 || type == 4) {
                byte[] address = new byte[type == 1 ? 4 : 16];
                in.readFully(address);
                destination = InetAddress.getByAddress(address).getHostAddress();
            } else if (type == 3) {
                byte[] name = new byte[in.readUnsignedByte()];
                in.readFully(name);
                destination = new String(name, "US-ASCII");
            } else {
                reply(out, 8, null);
                return;
            }
            destination += ":" + in.readUnsignedShort();
            if (command != 1) {
                reply(out, 7, null);
                return;
            }

            try {
                upstream.connect(new InetSocketAddress("127.0.0.1", targetPort), 5000);
            } catch (IOException e) {
                Log.w(TAG, destination + " via " + target + ": " + e);
                reply(out, 5, null);
                return;
            }
            Log.d(TAG, destination + " via " + target);
            reply(out, 0, upstream);

            Thread back = daemon(pipe(upstream, client));
            pipe(client, upstream).run();
            back.join();
        } catch (IOException | InterruptedException e) {
            // the client went away or the relay stopped
        } finally {
            track(client, false);
            track(upstream, false);
            closeQuietly(client);
            closeQuietly(upstream);
        }
    }

    /** Writes a reply with the upstream's local address, or 0.0.0.0:0. */
    private static void reply(OutputStream out, int status, Socket upstream) throws IOException {
        byte[] address = upstream != null ? upstream.getLocalAddress().getAddress() : new byte[4];
        int port = upstream != null ? upstream.getLocalPort() : 0;
        byte[] message = new byte[6 + address.length];
        message[0] = 5;
        message[1] = (byte) status;
        message[3] = (byte) (address.length == 4 ? 1 : 4);
        System.arraycopy(address, 0, message, 4, address.length);
        message[message.length - 2] = (byte) (port >> 8);
        message[message.length - 1] = (byte) port;
        out.write(message);
        out.flush();
    }

    /** Copies from one socket to the other until end of stream, then half-closes the other. */
    private static Runnable pipe(final Socket from, final Socket to) {
        return new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[16384];
                try {
                    InputStream in = from.getInputStream();
                    OutputStream out = to.getOutputStream();
                    int n;
                    while ((n = in.read(buffer)) >= 0) {
                        out.write(buffer, 0, n);
                        out.flush();
                    }
                    to.shutdownOutput();
                } catch (IOException e) {
                    closeQuietly(from);
                    closeQuietly(to);
                }
            }
        };
    }

    private static synchronized void track(Closeable c, boolean add) {
        if (add)
            open.add(c);
        else
            open.remove(c);
    }

    private static Thread daemon(Runnable runnable) {
        Thread thread = new Thread(runnable, TAG);
        thread.setDaemon(true);
        thread.start();
        return thread;
    }

    private static void closeQuietly(Closeable c) {
        try {
            if (c != null)
                c.close();
        } catch (IOException ignored) {
        }
    }
}
