/* Stand-in for the Maverick SSH library: declarations only; no licence passes its check. */
package com.maverick.ssh;

public abstract class SshConnector {
    /** Always refuses: the stand-in accepts no licence text. */
    public static SshConnector getInstance() throws SshException {
        throw new SshException("no valid licence: the SSH library cannot be used");
    }

    public abstract Object getContext(int version) throws SshException;

    public abstract void setKnownHosts(HostKeyVerification verification);

    public abstract SshClient connect(SshTransport transport, String user) throws SshException;
}
