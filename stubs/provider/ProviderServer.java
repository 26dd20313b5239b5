// Stand-in for the VPN provider's servers, which can't be had here: one small program that serves
// the server list and the auth-failure reasons over HTTP (port 80), login and logout over HTTPS
// (port 443, with a self-signed certificate made at start) and listens on the VPN ports that its
// list names (and 7080), all on 127.0.0.1, from its data files (servers.xml, users.txt).
//   usage: java stubs/provider/ProviderServer.java [data folder]
// It prints each request it serves ("GET /path?query") and "ready" once every port listens.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ProviderServer {
    private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();

    /** A user of users.txt: "name password running|ended". */
    static final class User {
        final String password;
        final boolean ended;

        User(String password, boolean ended) {
            this.password = password;
            this.ended = ended;
        }
    }

    private final String serverList;
    private final Map<String, User> users = new HashMap<>();

    ProviderServer(File data) throws IOException {
        serverList = new String(Files.readAllBytes(new File(data, "servers.xml").toPath()), StandardCharsets.UTF_8).trim();
        for (String line : Files.readAllLines(new File(data, "users.txt").toPath())) {
            String[] fields = line.trim().split("\\s+");
            if (fields.length == 3 && !line.startsWith("#")) {
                users.put(fields[0], new User(fields[1], fields[2].equals("ended")));
            }
        }
    }

    public static void main(String[] args) throws Exception {
        ProviderServer provider = new ProviderServer(new File(args.length > 0 ? args[0] : "stubs/provider"));
        HttpServer http = HttpServer.create(new InetSocketAddress(LOOPBACK, 80), 16);
        http.createContext("/", provider::serveHttp);
        http.start();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(LOOPBACK, 443), 16);
        https.setHttpsConfigurator(new HttpsConfigurator(selfSignedContext()));
        https.createContext("/", provider::serveHttps);
        https.start();
        for (int port : provider.vpnPorts()) {
            listen(port);
        }
        System.out.println("ready");
    }

    /** 7080 (SSL VPN's stunnel port) and the ports that the list names, but the two served above. */
    TreeSet<Integer> vpnPorts() {
        TreeSet<Integer> ports = new TreeSet<>();
        ports.add(7080);
        Matcher m = Pattern.compile("<port>(\\d+)</port>").matcher(serverList);
        while (m.find()) {
            ports.add(Integer.parseInt(m.group(1)));
        }
        ports.remove(0);
        ports.remove(80);
        ports.remove(443);
        return ports;
    }

    void serveHttp(HttpExchange exchange) throws IOException {
        String path = log(exchange);
        if (path.equals("/pl4")) {
            answer(exchange, 200, encode(serverList));
        } else if (path.equals("/app/au")) {
            answer(exchange, 200, encode(authFailedReason(query(exchange).get("c"))));
        } else {
            answer(exchange, 404, "");
        }
    }

    void serveHttps(HttpExchange exchange) throws IOException {
        String path = log(exchange);
        Map<String, String> query = query(exchange);
        if (path.equals("/login")) {
            User user = users.get(query.get("username"));
            boolean ok = user != null && !user.ended && user.password.equals(query.get("password"));
            answer(exchange, 200, ok ? "1" : "0");
        } else if (path.equals("/logout")) {
            answer(exchange, 200, "1");
        } else {
            answer(exchange, 404, "");
        }
    }

    /**
     * The reason for a refused login, from the token that the app builds: Base64 of the JSON of
     * its Code (secret, user, pass). Type 1: wrong password; type 2: the account has ended, with
     * a link; type 0: unknown user.
     */
    String authFailedReason(String token) {
        String json = token == null ? "" : new String(Base64.getMimeDecoder().decode(token), StandardCharsets.UTF_8);
        String name = jsonString(json, "user");
        User user = users.get(name);
        if (user != null && user.ended) {
            return "<reason><type>2</type><message>The account " + name + " has ended.</message>"
                    + "<link>https://provider.example/renew</link></reason>";
        } else if (user != null && !user.password.equals(jsonString(json, "pass"))) {
            return "<reason><type>1</type><message>Wrong password for " + name + ".</message></reason>";
        }
        return "<reason><type>0</type></reason>";
    }

    private static String jsonString(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replaceAll("\\\\(.)", "$1") : null;
    }

    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    private static String log(HttpExchange exchange) {
        System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI());
        return exchange.getRequestURI().getPath();
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    values.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A key pair and certificate for 127.0.0.1, made by the JDK's keytool in a fresh folder. */
    private static SSLContext selfSignedContext() throws Exception {
        File dir = Files.createTempDirectory("provider").toFile();
        File store = new File(dir, "provider.p12");
        char[] pass = "provider".toCharArray();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "provider", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
                "-dname", "CN=127.0.0.1", "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", "provider", "-keypass", "provider").inheritIO().start();
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, pass);
        }
        store.delete();
        dir.delete();
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, pass);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }

    /** Accepts connections on a VPN port and holds each one open until the client closes it. */
    private static void listen(int port) throws IOException {
        ServerSocket server = new ServerSocket(port, 16, LOOPBACK);
        Thread acceptor = new Thread(() -> {
            while (true) {
                try {
                    Socket client = server.accept();
                    Thread holder = new Thread(() -> {
                        try (Socket s = client; InputStream in = s.getInputStream()) {
                            while (in.read() != -1) {
                                // the tunnel's data goes nowhere: this end only holds the line
                            }
                        } catch (IOException ignored) {
                            // the client went away
                        }
                    });
                    holder.setDaemon(true);
                    holder.start();
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.start();
    }
}
