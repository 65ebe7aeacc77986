/* Stand-in for the SSHTools terminal API: a connection carrying a terminal's streams. */
package com.sshtools.terminal.vt;

import com.sshtools.profile.ProfileTransport;

import java.io.InputStream;
import java.io.OutputStream;

public interface TerminalProtocolTranport extends ProfileTransport {
    InputStream getInputStream();

    OutputStream getOutputStream();

    /** null when the protocol has no error stream. */
    InputStream getErrorInputStream();
}
