/*
 * Stand-in for the SSHTools terminal emulation: a small ANSI terminal. Text, CR, LF (new line mode),
 * BS, TAB, ESC[..m (colours 30-37, bold, reset), ESC[K, ESC[J, ESC[H are shown from a scroll-back
 * buffer; other escapes are swallowed. Keys typed are queued.
 */
package com.sshtools.terminal.emulation;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;

public class TerminalEmulation {
    /** Attribute of a cell: 0 default colour, 1-8 ANSI colour 30-37, plus BOLD. */
    public static final int BOLD = 16;

    private final List<StringBuilder> text = new ArrayList<StringBuilder>();
    private final List<StringBuilder> attrs = new ArrayList<StringBuilder>();
    private final List<TerminalEmulationListener> listeners = new CopyOnWriteArrayList<TerminalEmulationListener>();
    private final List<VDUDisplay> displays = new CopyOnWriteArrayList<VDUDisplay>();
    private final LinkedBlockingQueue<Integer> keys = new LinkedBlockingQueue<Integer>();
    private final StringBuilder seq = new StringBuilder();
    private final OutputStream out = new TerminalOutputStream(this, 0);
    private int maxLines = Integer.MAX_VALUE;
    private int cols = 80;
    private int rows = 24;
    private int row;
    private int col;
    private int attr;
    private int state;

    private final InputStream in = new InputStream() {
        public int read() throws IOException {
            try {
                return keys.take();
            } catch (InterruptedException e) {
                throw new InterruptedIOException();
            }
        }

        public int read(byte[] b, int off, int len) throws IOException {
            if (len == 0) {
                return 0;
            }
            b[off] = (byte) read();
            int n = 1;
            Integer k;
            while (n < len && (k = keys.poll()) != null) {
                b[off + n++] = (byte) k.intValue();
            }
            return n;
        }

        public int available() {
            return keys.size();
        }
    };

    /** Only "ansi" is emulated, whatever the type. */
    public TerminalEmulation(String type) {
        reset();
    }

    public void addTerminalEmulationListener(TerminalEmulationListener l) {
        listeners.add(l);
    }

    /** A display to tell (redraw) when the screen changes. */
    public void addDisplay(VDUDisplay d) {
        displays.add(d);
    }

    public synchronized void setBufferSize(int lines) {
        maxLines = Math.max(1, lines);
        trim();
    }

    public OutputStream getTerminalOutputStream() {
        return out;
    }

    public InputStream getTerminalInputStream() {
        return in;
    }

    /** Queues s as if typed on the keyboard (UTF-8). */
    public void typeString(String s) {
        for (byte b : s.getBytes(Charset.forName("UTF-8"))) {
            keys.add(b & 0xff);
        }
    }

    /** Shows s as if it had come from the remote side. */
    public void writeString(String s) {
        synchronized (this) {
            for (int i = 0; i < s.length(); i++) {
                put(s.charAt(i));
            }
        }
        changed();
    }

    /** Clears the screen and the scroll-back. */
    public void reset() {
        synchronized (this) {
            text.clear();
            attrs.clear();
            row = col = attr = state = 0;
            grow();
        }
        changed();
    }

    /** The display's size in characters. */
    public void setScreenSize(int w, int h) {
        synchronized (this) {
            if (w == cols && h == rows) {
                return;
            }
            cols = w;
            rows = h;
        }
        for (TerminalEmulationListener l : listeners) {
            l.screenResize(w, h, false);
        }
    }

    public synchronized int getLineCount() {
        return text.size();
    }

    public synchronized String getLine(int line) {
        return text.get(line).toString();
    }

    public synchronized int getAttributes(int line, int column) {
        StringBuilder a = attrs.get(line);
        return column < a.length() ? a.charAt(column) : 0;
    }

    public synchronized int getCursorRow() {
        return row;
    }

    public synchronized int getCursorColumn() {
        return col;
    }

    private void changed() {
        for (VDUDisplay d : displays) {
            d.redraw();
        }
    }

    private void put(char c) {
        switch (state) {
        case 1: // after ESC
            state = c == '[' ? 2 : c == ']' ? 3 : c == '(' || c == ')' ? 4 : 0;
            seq.setLength(0);
            return;
        case 3: // ESC ] text, to BEL or ESC
            state = c == 7 ? 0 : c == 27 ? 1 : 3;
            return;
        case 2: // ESC [ params final
            if (c >= 0x40 && c <= 0x7E) {
                state = 0;
                csi(c, seq.toString());
            } else {
                seq.append(c);
            }
            return;
        case 4: // charset designation
            state = 0;
            return;
        default:
            break;
        }
        if (c == 27) {
            state = 1;
        } else if (c == '\r') {
            col = 0;
        } else if (c == '\n') {
            col = 0;
            lineFeed();
        } else if (c == '\b') {
            col = Math.max(0, col - 1);
        } else if (c == '\t') {
            col = Math.min((col / 8 + 1) * 8, Math.max(col, cols - 1));
        } else if (c >= 32 && c != 127) {
            if (col >= cols) {
                col = 0;
                lineFeed();
            }
            while (text.get(row).length() <= col) {
                text.get(row).append(' ');
                attrs.get(row).append((char) 0);
            }
            text.get(row).setCharAt(col, c);
            attrs.get(row).setCharAt(col, (char) attr);
            col++;
        }
    }

    private void lineFeed() {
        row++;
        grow();
        trim();
    }

    private void grow() {
        while (text.size() <= row) {
            text.add(new StringBuilder());
            attrs.add(new StringBuilder());
        }
    }

    private void trim() {
        while (text.size() > maxLines) {
            text.remove(0);
            attrs.remove(0);
            row = Math.max(0, row - 1);
        }
    }

    private void csi(char f, String params) {
        if (params.startsWith("?")) {
            return;
        }
        String[] p = params.split(";", -1);
        int n = num(p[0]);
        int top = Math.max(0, text.size() - rows);
        if (f == 'm') {
            for (String s : p) {
                int v = num(s);
                if (v == 0) {
                    attr = 0;
                } else if (v == 1) {
                    attr |= BOLD;
                } else if (v == 22) {
                    attr &= ~BOLD;
                } else if (v >= 30 && v <= 37) {
                    attr = attr & BOLD | (v - 29);
                } else if (v == 39) {
                    attr &= BOLD;
                }
            }
        } else if (f == 'K') {
            cut(row, n == 2 ? 0 : col);
        } else if (f == 'J') {
            if (n == 0) {
                cut(row, col);
                for (int i = row + 1; i < text.size(); i++) {
                    cut(i, 0);
                }
            } else if (n >= 2) {
                for (int i = top; i < text.size(); i++) {
                    cut(i, 0);
                }
            }
        } else if (f == 'H' || f == 'f') {
            row = top + Math.max(1, Math.min(n, rows)) - 1;
            col = Math.max(0, Math.min(p.length > 1 ? num(p[1]) : 1, cols) - 1);
            grow();
        }
    }

    private static int num(String s) {
        return s.matches("[0-9]{1,6}") ? Integer.parseInt(s) : 0;
    }

    private void cut(int line, int from) {
        if (text.get(line).length() > from) {
            text.get(line).setLength(from);
            attrs.get(line).setLength(from);
        }
    }
}
