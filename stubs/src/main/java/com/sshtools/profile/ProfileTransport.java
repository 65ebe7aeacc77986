/* Stand-in for the SSHTools profile API: a connection made from a resource profile. */
package com.sshtools.profile;

import java.io.IOException;

public interface ProfileTransport {
    ResourceProfile getProfile();

    boolean isConnected();

    void disconnect() throws IOException;
}
