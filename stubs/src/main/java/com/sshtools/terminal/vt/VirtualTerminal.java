/* Stand-in for the SSHTools terminal API: a session shown in a terminal. */
package com.sshtools.terminal.vt;

import com.sshtools.terminal.emulation.TerminalEmulation;
import com.sshtools.terminal.emulation.VDUDisplay;
import com.sshtools.virtualsession.VirtualSession;

public interface VirtualTerminal extends VirtualSession {
    TerminalEmulation getEmulation();

    VDUDisplay getDisplay();

    void disconnect(boolean doDisconnect, Throwable exception);
}
