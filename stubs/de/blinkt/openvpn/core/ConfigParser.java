// Stand-in for the OpenVPN for Android engine's config file parser.
package de.blinkt.openvpn.core;

import de.blinkt.openvpn.VpnProfile;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Reads OpenVPN config lines and turns them into a VpnProfile.
 */
public class ConfigParser {
    public static class ConfigParseError extends Exception {
        private static final long serialVersionUID = 1L;

        public ConfigParseError(String message) {
            super(message);
        }
    }

    /** Each directive with its arguments; an inline block has its content as the one argument. */
    private final List<List<String>> directives = new ArrayList<>();

    public void parseConfig(Reader reader) throws IOException, ConfigParseError {
        BufferedReader in = new BufferedReader(reader);
        String line;
        while ((line = in.readLine()) != null) {
            List<String> args = split(line);
            if (args.isEmpty()) {
                continue;
            }
            String name = args.get(0);
            if (name.length() > 2 && name.startsWith("<") && !name.startsWith("</") && name.endsWith(">")) {
                name = name.substring(1, name.length() - 1);
                String end = "</" + name + ">";
                StringBuilder body = new StringBuilder();
                while (true) {
                    String blockLine = in.readLine();
                    if (blockLine == null) {
                        throw new ConfigParseError("Missing " + end);
                    }
                    if (blockLine.trim().equals(end)) {
                        break;
                    }
                    body.append(blockLine).append('\n');
                }
                args = Arrays.asList(name, body.toString());
            }
            directives.add(args);
        }
    }

    public VpnProfile convertProfile() throws ConfigParseError, IOException {
        VpnProfile profile = new VpnProfile();
        String proto = "udp";
        int port = 1194;
        List<List<String>> remotes = new ArrayList<>();
        for (List<String> args : directives) {
            String name = args.get(0);
            switch (name) {
                case "proto":
                    proto = arg(args, 1);
                    break;
                case "port":
                    port = port(arg(args, 1));
                    break;
                case "remote":
                    arg(args, 1);
                    remotes.add(args);
                    break;
                case "http-proxy":
                    profile.proxyHost = arg(args, 1);
                    profile.proxyPort = port(arg(args, 2));
                    break;
                case "route":
                    arg(args, 1);
                    profile.routes.add(join(args));
                    break;
                case "auth-user-pass":
                    profile.authUserPass = true;
                    break;
                case "dev":
                    if (!arg(args, 1).startsWith("tun")) {
                        throw new ConfigParseError("Only tun devices are supported: " + args.get(1));
                    }
                    profile.options.put(name, join(args));
                    break;
                default:
                    // Directives without a case are only kept as text here, while the engine's
                    // convertProfile turns many of them, such as ca, cert and cipher, into profile
                    // settings.
                    profile.options.put(name, join(args));
            }
        }
        // proto and port are defaults for every remote, wherever they appear in the file.
        boolean tcp = isTcp(proto);
        for (List<String> args : remotes) {
            profile.remotes.add(new VpnProfile.Connection(args.get(1),
                    args.size() > 2 ? port(args.get(2)) : port,
                    args.size() > 3 ? isTcp(args.get(3)) : tcp));
        }
        profile.mServerName = profile.remotes.isEmpty() ? profile.proxyHost : profile.remotes.get(0).host;
        return profile;
    }

    private static String arg(List<String> args, int index) throws ConfigParseError {
        if (args.size() <= index || args.get(index).isEmpty()) {
            throw new ConfigParseError("Missing argument " + index + " of " + args.get(0));
        }
        return args.get(index);
    }

    private static int port(String value) throws ConfigParseError {
        try {
            int port = Integer.parseInt(value);
            if (port > 0 && port < 65536) {
                return port;
            }
        } catch (NumberFormatException ignored) {
        }
        throw new ConfigParseError("Invalid port: " + value);
    }

    private static boolean isTcp(String proto) throws ConfigParseError {
        String p = proto.toLowerCase();
        if (p.startsWith("tcp")) {
            return true;
        } else if (p.startsWith("udp")) {
            return false;
        }
        throw new ConfigParseError("Unsupported protocol: " + proto);
    }

    private static String join(List<String> args) {
        StringBuilder sb = new StringBuilder();
        for (int i = 1; i < args.size(); i++) {
            sb.append(i > 1 ? " " : "").append(args.get(i));
        }
        return sb.toString();
    }

    /**
     * Splits a line into arguments: whitespace separates, quotes group, a backslash escapes, and
     * # or ; at the start of an argument begins a comment.
     */
    private static List<String> split(String line) throws ConfigParseError {
        List<String> args = new ArrayList<>();
        StringBuilder current = null;
        char quote = 0;
        for (int i = 0; i < line.length(); i++) {
            char ch = line.charAt(i);
            if (quote != 0) {
                if (ch == quote) {
                    quote = 0;
                } else if (ch == '\\' && quote == '"' && i + 1 < line.length()) {
                    current.append(line.charAt(++i));
                } else {
                    current.append(ch);
                }
            } else if (Character.isWhitespace(ch) || ch == '\uFEFF') {
                if (current != null) {
                    args.add(current.toString());
                    current = null;
                }
            } else if (current == null && (ch == '#' || ch == ';')) {
                break;
            } else {
                if (current == null) {
                    current = new StringBuilder();
                }
                if (ch == '"' || ch == '\'') {
                    quote = ch;
                } else if (ch == '\\' && i + 1 < line.length()) {
                    current.append(line.charAt(++i));
                } else {
                    current.append(ch);
                }
            }
        }
        if (quote != 0) {
            throw new ConfigParseError("Unterminated quote: " + line);
        }
        if (current != null) {
            args.add(current.toString());
        }
        return args;
    }
}
