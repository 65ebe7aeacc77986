/*
 * Stand-in for a network node (not part of CLI Tool): a small Telnet CLI server on 127.0.0.1 to run
 * the tool against. One session at a time; login, enable, configure, hostname, show version.
 */
package clinode;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

public class CliNode {
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private static final int USER = 0;
    private static final int LOGIN = 1;
    private static final int VIEW = 2;
    private static final int ENABLE_PW = 3;
    private static final int PRIV = 4;
    private static final int CONFIG = 5;

    private final int port;
    private final String viewPassword;
    private final String enablePassword;
    private final boolean centralized;
    private volatile String name = "node";
    private volatile ServerSocket server;
    private Socket active;

    public CliNode(int port, String viewPassword, String enablePassword, boolean centralized) {
        this.port = port;
        this.viewPassword = viewPassword;
        this.enablePassword = enablePassword;
        this.centralized = centralized;
    }

    /** Binds 127.0.0.1:port and accepts on a daemon thread. */
    public void start() throws IOException {
        server = new ServerSocket();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", port));
        daemon(new Runnable() {
            public void run() {
                try {
                    while (true) {
                        final Socket s = server.accept();
                        daemon(new Runnable() {
                            public void run() {
                                serve(s);
                            }
                        });
                    }
                } catch (IOException e) {
                    return; // stopped
                }
            }
        });
    }

    public void stop() {
        try {
            server.close();
            synchronized (this) {
                if (active != null) {
                    active.close();
                }
            }
        } catch (IOException e) {
            return;
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "CliNode");
        t.setDaemon(true);
        t.start();
    }

    private void serve(Socket s) {
        try {
            if (claim(s)) {
                try {
                    session(s.getInputStream(), s.getOutputStream());
                } finally {
                    synchronized (this) {
                        active = null;
                        notifyAll();
                    }
                }
            } else {
                s.getOutputStream().write("CLI master busy, Please try again later\r\n".getBytes(LATIN1));
            }
            s.close();
        } catch (IOException e) {
            return; // the client went away
        }
    }

    /** Waits up to 1 s for an open session (perhaps a probe that just closed) to end. */
    private synchronized boolean claim(Socket s) {
        long end = System.currentTimeMillis() + 1000;
        while (active != null && System.currentTimeMillis() < end) {
            try {
                wait(Math.max(1, end - System.currentTimeMillis()));
            } catch (InterruptedException e) {
                return false;
            }
        }
        if (active == null) {
            active = s;
        }
        return active == s;
    }

    private void session(InputStream in, OutputStream out) throws IOException {
        int[] st = {centralized ? USER : LOGIN, 0}; // state, failed logins
        StringBuilder line = new StringBuilder();
        out.write(("\r\n" + prompt(st[0])).getBytes(LATIN1));
        byte[] buf = new byte[1024];
        int prev = 0;
        int telnet = 0; // 0 data, 1 after IAC, 2 option, 3 in SB, 4 IAC in SB
        int n;
        while (st[0] >= 0 && (n = in.read(buf)) > 0) {
            StringBuilder o = new StringBuilder();
            for (int i = 0; i < n && st[0] >= 0; i++) {
                int c = buf[i] & 0xff;
                boolean echo = st[0] != LOGIN && st[0] != ENABLE_PW;
                if (telnet > 0 || c == 255) {
                    telnet = telnet == 0 ? 1 : telnet == 1 ? (c == 250 ? 3 : c > 250 && c < 255 ? 2 : 0)
                            : telnet == 2 ? 0 : c == 255 ? 4 : telnet == 4 && c == 240 ? 0 : 3;
                } else if (c == 0 || c == '\n' && prev == '\r') {
                    c = 0; // NUL, or the LF of CR LF
                } else if (c == '\r' || c == '\n') {
                    o.append("\r\n").append(command(st, line.toString()));
                    line.setLength(0);
                } else if (c == 3 || c == 26) { // Ctrl-C: new line; Ctrl-Z: also to the top level
                    line.setLength(0);
                    st[0] = st[0] == ENABLE_PW ? VIEW : c == 26 && st[0] == CONFIG ? PRIV : st[0];
                    o.append("\r\n").append(prompt(st[0]));
                } else if (c == 8 || c == 127) {
                    if (line.length() > 0) {
                        line.setLength(line.length() - 1);
                        o.append(echo ? "\b \b" : "");
                    }
                } else if (c >= 32) {
                    line.append((char) c);
                    o.append(echo ? String.valueOf((char) c) : "");
                }
                prev = c;
            }
            out.write(o.toString().getBytes(LATIN1));
            out.flush();
        }
    }

    private String prompt(int state) {
        return state == USER ? "User:" : state == LOGIN || state == ENABLE_PW ? "Password:"
                : name + (state == PRIV ? "#" : state == CONFIG ? "(config)#" : ">");
    }

    /** Runs one line; answers its output and the next prompt. State -1 closes the session. */
    private String command(int[] st, String l) {
        String cmd = l.trim();
        String[] w = cmd.split("\\s+");
        String reply = "";
        int s = st[0];
        if (s == USER) {
            s = cmd.length() > 0 ? LOGIN : USER;
        } else if (s == LOGIN && l.equals(centralized ? enablePassword : viewPassword)) {
            s = VIEW;
        } else if (s == LOGIN && ++st[1] >= 3) {
            st[0] = -1;
            return "% ERROR: Login failed\r\n";
        } else if (s == LOGIN || s == ENABLE_PW && !l.equals(enablePassword)) {
            reply = "% ERROR: Wrong password\r\n";
            s = s == ENABLE_PW ? VIEW : centralized ? USER : LOGIN;
        } else if (s == ENABLE_PW) {
            s = PRIV;
        } else if (w[0].equals("enable") && s != CONFIG && (w.length == 1 || w.length == 3 && w[1].equals("user"))) {
            s = s == VIEW ? ENABLE_PW : s;
        } else if (cmd.equals("show version")) {
            reply = "CLI node stand-in, software version 1.0\r\n";
        } else if (cmd.equals("configure") && s == PRIV) {
            s = CONFIG;
        } else if (w[0].equals("hostname") && w.length == 2 && s == CONFIG) {
            name = w[1];
        } else if (cmd.equals("exit") && s == VIEW) {
            st[0] = -1;
            return "";
        } else if (cmd.equals("exit") || cmd.equals("end")) {
            s = s == CONFIG ? PRIV : cmd.equals("exit") ? VIEW : s;
        } else if (cmd.length() > 0) {
            reply = "% ERROR: Invalid input detected\r\n";
        }
        st[0] = s;
        return reply + prompt(s);
    }

    /** Arguments: [port [viewPassword [enablePassword [local|centralized]]]], defaults 23 view enable local. */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 23;
        new CliNode(port, args.length > 1 ? args[1] : "view", args.length > 2 ? args[2] : "enable",
                args.length > 3 && args[3].equals("centralized")).start();
        System.out.println("CLI node listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }
}
