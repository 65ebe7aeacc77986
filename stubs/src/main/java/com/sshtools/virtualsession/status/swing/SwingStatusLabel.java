/* Stand-in for the SSHTools Swing status bar: a status bar label. */
package com.sshtools.virtualsession.status.swing;

import javax.swing.JLabel;

public class SwingStatusLabel extends JLabel {
    private static final long serialVersionUID = 1L;

    public SwingStatusLabel() {
        super();
    }
}
