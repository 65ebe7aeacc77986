/* Stand-in for the SSHTools virtual session API: a session shown to the user. */
package com.sshtools.virtualsession;

import com.sshtools.profile.ProfileTransport;

public interface VirtualSession {
    boolean isConnected();

    ProfileTransport getTransport();
}
