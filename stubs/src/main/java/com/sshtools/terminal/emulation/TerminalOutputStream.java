/* Stand-in for the SSHTools terminal emulation: bytes (UTF-8) to interpret and show. */
package com.sshtools.terminal.emulation;

import java.io.OutputStream;
import java.nio.charset.Charset;

public class TerminalOutputStream extends OutputStream {
    private final TerminalEmulation emulation;

    /** stream: 0 for the output, 1 for the errors; both are shown alike. */
    public TerminalOutputStream(TerminalEmulation e, int stream) {
        emulation = e;
    }

    public void write(int b) {
        write(new byte[] {(byte) b}, 0, 1);
    }

    public void write(byte[] b, int off, int len) {
        emulation.writeString(new String(b, off, len, Charset.forName("UTF-8")));
    }
}
