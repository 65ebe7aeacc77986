/* Stand-in for the SSHTools terminal emulation: a display that shows an emulation. */
package com.sshtools.terminal.emulation;

import java.awt.Color;

public interface VDUDisplay {
    void init(TerminalEmulation emulation);

    void setResizeStrategy(int strategy);

    void setCursorBlink(boolean blink);

    void setCursorStyle(int style);

    void setCursorColors(Color cursor, Color text);

    void focusTerminal();

    /** Sizes and paints again (after a font change). */
    void redisplay();

    /** Paints again. */
    void redraw();
}
