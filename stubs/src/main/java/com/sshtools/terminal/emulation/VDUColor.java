/* Stand-in for the SSHTools terminal emulation: the ANSI colours. */
package com.sshtools.terminal.emulation;

import java.awt.Color;

public class VDUColor extends Color {
    private static final long serialVersionUID = 1L;

    public static final VDUColor BLACK = new VDUColor(0x000000);
    public static final VDUColor RED = new VDUColor(0xcd0000);

    /** Colours 30-37 of ESC[..m: black, red, green, yellow, blue, magenta, cyan, white. */
    public static final VDUColor[] ANSI = {BLACK, RED, new VDUColor(0x00cd00), new VDUColor(0xcdcd00),
        new VDUColor(0x3c3cee), new VDUColor(0xcd00cd), new VDUColor(0x00cdcd), new VDUColor(0xe5e5e5)};

    private VDUColor(int rgb) {
        super(rgb);
    }
}
