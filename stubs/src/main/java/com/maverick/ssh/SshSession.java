/* Stand-in for the Maverick SSH library: declarations only; no licence passes its check. */
package com.maverick.ssh;

import java.io.InputStream;
import java.io.OutputStream;

public interface SshSession {
    boolean requestPseudoTerminal(String term, int cols, int rows, int width, int height, PseudoTerminalModes modes)
            throws SshException;

    boolean startShell() throws SshException;

    OutputStream getOutputStream();

    InputStream getInputStream();
}
