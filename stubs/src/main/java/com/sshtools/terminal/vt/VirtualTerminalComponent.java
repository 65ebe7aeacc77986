/* Stand-in for the SSHTools terminal API: a part added around a terminal. */
package com.sshtools.terminal.vt;

public interface VirtualTerminalComponent {
    void init(VirtualTerminal vt);
}
