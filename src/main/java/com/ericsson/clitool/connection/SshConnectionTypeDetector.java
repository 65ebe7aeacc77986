/*
 * Probes a node for SSH by logging in to port 22 as view_user with the embedded SSH client, then
 * returns an ssh URI for that address and port.
 */
package com.ericsson.clitool.connection;

import com.ericsson.clitool.auto.AutoUtil;
import com.sshtools.profile.URI;

import no.dravivio.ssh.client.EmbeddedSshClient;

/**
 * Detects SSH: the embedded SSH client logs in as view_user on port 22 and disconnects again.
 */
public class SshConnectionTypeDetector implements IConnectionTypeDetector {

    private static final int PORT = 22;

    private static final int CONNECT_TIMEOUT = 5000;

    private final String ip;

    public SshConnectionTypeDetector(String ip) {
        this.ip = ip;
    }

    @Override
    public URI call() throws Exception {
        EmbeddedSshClient client = EmbeddedSshClient.getInstance();
        try {
            // The finally disconnects even when connect throws; that exception then propagates and
            // no URI is returned.
            client.connect(ip, "view_user", PORT, CONNECT_TIMEOUT);
        } finally {
            client.disconnect();
        }
        return new URI("ssh://" + AutoUtil.getFormatedIP(ip) + ":" + PORT);
    }
}
