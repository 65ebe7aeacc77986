/* Stand-in for the SSHTools profile URI: scheme://host[:port] with IPv4/IPv6 address checks. */
package com.sshtools.profile;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class URI {
    private static final Pattern FORM = Pattern.compile("([A-Za-z][\\w+.-]*)://(\\[[^\\]]*\\]|[^:\\[\\]]*)(?::([0-9]{1,5}))?");

    private final String scheme;
    private final String host;
    private final int port;

    /** Parses scheme://host[:port]; an IPv6 host is written in brackets. */
    public URI(String uri) {
        Matcher m = FORM.matcher(uri == null ? "" : uri);
        String h = m.matches() ? m.group(2) : "";
        boolean ok = h.startsWith("[") ? isWellFormedIPv6Reference(h)
                : h.matches("[0-9.]+") ? isWellFormedIPv4Address(h) : h.matches("\\w([\\w.-]*\\w)?");
        if (!ok || m.group(3) != null && Integer.parseInt(m.group(3)) > 65535) {
            throw new IllegalArgumentException("Malformed URI: " + uri);
        }
        scheme = m.group(1);
        host = h.startsWith("[") ? h.substring(1, h.length() - 1) : h;
        port = m.group(3) == null ? -1 : Integer.parseInt(m.group(3));
    }

    public String getScheme() {
        return scheme;
    }

    /** The host, without the brackets of an IPv6 address. */
    public String getHost() {
        return host;
    }

    /** The port, or -1 when none was given. */
    public int getPort() {
        return port;
    }

    public String toString() {
        return scheme + "://" + (host.indexOf(':') >= 0 ? "[" + host + "]" : host) + (port < 0 ? "" : ":" + port);
    }

    /** Four dotted decimal parts, each 0-255. */
    public static boolean isWellFormedIPv4Address(String address) {
        if (address == null) {
            return false;
        }
        String[] parts = address.split("\\.", -1);
        if (parts.length != 4) {
            return false;
        }
        for (String p : parts) {
            if (!p.matches("[0-9]{1,3}") || Integer.parseInt(p) > 255) {
                return false;
            }
        }
        return true;
    }

    /** An IPv6 address in brackets: eight hex groups, or fewer with one "::", the last two may be dotted IPv4. */
    public static boolean isWellFormedIPv6Reference(String address) {
        if (address == null || address.length() < 4 || address.charAt(0) != '[' || !address.endsWith("]")) {
            return false;
        }
        String a = address.substring(1, address.length() - 1);
        if (a.indexOf('.') >= 0) {
            int last = a.lastIndexOf(':');
            if (!isWellFormedIPv4Address(a.substring(last + 1))) {
                return false;
            }
            a = a.substring(0, last + 1) + "0:0";
        }
        int dc = a.indexOf("::");
        if (dc < 0) {
            return groups(a) == 8;
        }
        if (a.indexOf("::", dc + 1) >= 0) {
            return false;
        }
        int left = groups(a.substring(0, dc));
        int right = groups(a.substring(dc + 2));
        return left >= 0 && right >= 0 && left + right <= 7;
    }

    /** Number of ':'-separated 1-4 digit hex groups, 0 for "", -1 when malformed. */
    private static int groups(String s) {
        if (s.length() == 0) {
            return 0;
        }
        String[] g = s.split(":", -1);
        for (String x : g) {
            if (!x.matches("[0-9A-Fa-f]{1,4}")) {
                return -1;
            }
        }
        return g.length;
    }
}
