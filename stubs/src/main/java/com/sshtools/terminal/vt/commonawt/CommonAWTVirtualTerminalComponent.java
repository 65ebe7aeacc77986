/* Stand-in for the SSHTools AWT terminal API: a part around a terminal, shown as a component. */
package com.sshtools.terminal.vt.commonawt;

import com.sshtools.terminal.vt.VirtualTerminalComponent;

import java.awt.Component;

public interface CommonAWTVirtualTerminalComponent extends VirtualTerminalComponent {
    Component getComponent();
}
