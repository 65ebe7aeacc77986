/* Stand-in for the Maverick SSH library: declarations only; no licence passes its check. */
package com.sshtools.net;

import com.maverick.ssh.SshTransport;

import java.io.IOException;
import java.net.Socket;

public class SocketTransport extends Socket implements SshTransport {
    /** Never reached: it is made only after SshConnector.getInstance(), which refuses. */
    public SocketTransport(String host, int port) throws IOException {
    }
}
