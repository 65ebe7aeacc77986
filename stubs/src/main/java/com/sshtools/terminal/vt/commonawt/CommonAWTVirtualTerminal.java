/* Stand-in for the SSHTools AWT terminal API: a terminal that is an AWT/Swing component. */
package com.sshtools.terminal.vt.commonawt;

import com.sshtools.terminal.vt.VirtualTerminal;

public interface CommonAWTVirtualTerminal extends VirtualTerminal {
}
