/* Stand-in for the Maverick SSH library: declarations only; no licence passes its check. */
package com.maverick.ssh;

public class PseudoTerminalModes {
    public static final int ECHO = 53;

    public PseudoTerminalModes(SshClient client) {
    }

    /** Never reached: a client exists only after SshConnector.getInstance(), which refuses. */
    public void setTerminalMode(int mode, boolean value) throws SshException {
    }
}
