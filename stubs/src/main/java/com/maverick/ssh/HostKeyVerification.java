/* Stand-in for the Maverick SSH library: declarations only; no licence passes its check. */
package com.maverick.ssh;

import com.maverick.ssh.components.SshPublicKey;

public interface HostKeyVerification {
    boolean verifyHost(String host, SshPublicKey key) throws SshException;
}
