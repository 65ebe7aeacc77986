/* Stand-in for the SSHTools terminal API: session events plus the screen size. */
package com.sshtools.terminal.vt;

import com.sshtools.virtualsession.VirtualSessionListener;

public interface VirtualTerminalListener extends VirtualSessionListener {
    void screenResized(VirtualTerminal vt, int w, int h, boolean remote);
}
