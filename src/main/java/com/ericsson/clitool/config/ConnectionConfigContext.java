package com.ericsson.clitool.config;

import com.ericsson.clitool.connection.IConnectionTypeDetector;
import com.ericsson.clitool.connection.SshConnectionTypeDetector;
import com.ericsson.clitool.connection.TelnetConnectionTypeDetector;

import java.util.Arrays;
import java.util.Collection;

/**
 * Connection settings: the detectors tried, at once, to find how a node is reached.
 */
public class ConnectionConfigContext {

    private static final ConnectionConfigContext instance = new ConnectionConfigContext();

    private ConnectionConfigContext() {
    }

    public static ConnectionConfigContext getInstance() {
        return instance;
    }

    /**
     * @param ip the node's address
     * @return one detector per AutoUtil.ProtocolType (Telnet, SSH)
     */
    public Collection<IConnectionTypeDetector> getConnectionDetectors(String ip) {
        return Arrays.<IConnectionTypeDetector>asList(new TelnetConnectionTypeDetector(ip),
                new SshConnectionTypeDetector(ip));
    }
}
