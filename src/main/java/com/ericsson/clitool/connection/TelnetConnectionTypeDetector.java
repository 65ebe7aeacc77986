/*
 * Probes a node for Telnet by opening a plain TCP socket to port 23, with a five second connect
 * timeout, and returns a telnet URI once the connection succeeds.
 */
package com.ericsson.clitool.connection;

import com.ericsson.clitool.auto.AutoUtil;
import com.sshtools.profile.URI;

import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Detects Telnet: a TCP connection to port 23 of the node is opened and closed again.
 */
public class TelnetConnectionTypeDetector implements IConnectionTypeDetector {

    private static final int PORT = 23;

    private static final int CONNECT_TIMEOUT = 5000;

    private final String ip;

    public TelnetConnectionTypeDetector(String ip) {
        this.ip = ip;
    }

    @Override
    public URI call() throws Exception {
        Socket socket = new Socket();
        try {
            // Closing in finally frees the socket on a refusal or timeout too; the connect
            // exception then propagates instead of the URI.
            socket.connect(new InetSocketAddress(ip, PORT), CONNECT_TIMEOUT);
        } finally {
            socket.close();
        }
        return new URI("telnet://" + AutoUtil.getFormatedIP(ip) + ":" + PORT);
    }
}
