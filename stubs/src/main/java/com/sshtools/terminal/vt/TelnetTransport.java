/* Stand-in for the SSHTools Telnet transport: TCP to the URI's host and port, every option refused. */
package com.sshtools.terminal.vt;

import com.sshtools.profile.ResourceProfile;
import com.sshtools.profile.URI;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public class TelnetTransport implements TerminalProtocolTranport {
    private static final int IAC = 255;

    private final ResourceProfile profile;
    private final Socket socket = new Socket();
    private final OutputStream out;
    private final InputStream raw;
    private final InputStream in = new InputStream() {
        private final byte[] buf = new byte[4096];
        private int state; // 0 data, 1 after IAC, 2 option of WILL/WONT/DO/DONT, 3 in SB, 4 IAC in SB
        private int cmd;

        public int read() throws IOException {
            byte[] one = new byte[1];
            return read(one, 0, 1) < 0 ? -1 : one[0] & 0xff;
        }

        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            while (true) {
                int r = raw.read(buf, 0, Math.min(len, buf.length));
                if (r < 0) {
                    return -1;
                }
                int n = 0;
                for (int i = 0; i < r; i++) {
                    int c = buf[i] & 0xff;
                    if (state == 0) {
                        if (c == IAC) {
                            state = 1;
                        } else {
                            b[off + n++] = (byte) c;
                        }
                    } else if (state == 1) {
                        cmd = c;
                        state = c == IAC ? 0 : c == 250 ? 3 : c >= 251 ? 2 : 0;
                        if (c == IAC) {
                            b[off + n++] = (byte) c;
                        }
                    } else if (state == 2) {
                        state = 0;
                        if (cmd == 253 || cmd == 251) { // DO x: WONT x; WILL x: DONT x
                            synchronized (out) {
                                out.write(new byte[] {(byte) IAC, (byte) (cmd == 253 ? 252 : 254), (byte) c});
                                out.flush();
                            }
                        }
                    } else {
                        state = c == IAC ? 4 : state == 4 && c == 240 ? 0 : 3; // to IAC SE
                    }
                }
                if (n > 0) {
                    return n;
                }
            }
        }

        /** May count negotiation bytes too: a read after it can wait for more data. */
        public int available() throws IOException {
            return raw.available();
        }
    };

    /** Connects at once (10 s connect timeout); port 23 when the URI has none. */
    public TelnetTransport(URI uri) throws IOException {
        profile = new ResourceProfile(uri);
        socket.connect(new InetSocketAddress(uri.getHost(), uri.getPort() < 0 ? 23 : uri.getPort()), 10000);
        out = socket.getOutputStream();
        raw = socket.getInputStream();
    }

    public ResourceProfile getProfile() {
        return profile;
    }

    public boolean isConnected() {
        return socket.isConnected() && !socket.isClosed();
    }

    public void disconnect() throws IOException {
        socket.close();
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    public InputStream getErrorInputStream() {
        return null;
    }
}
