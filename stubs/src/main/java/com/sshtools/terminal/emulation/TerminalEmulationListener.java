/* Stand-in for the SSHTools terminal emulation: screen events. */
package com.sshtools.terminal.emulation;

public interface TerminalEmulationListener {
    void screenResize(int w, int h, boolean remote);

    void windowTitleChanged(String title);
}
