/*
 * Stand-in for the SSHTools Swing terminal display: paints a TerminalEmulation (the tail of its
 * scroll-back; the mouse wheel scrolls back), sends the keys typed, selects with the mouse, copies
 * and pastes through the system clipboard.
 */
package com.sshtools.terminal.vt.commonawt;

import com.sshtools.terminal.emulation.TerminalEmulation;
import com.sshtools.terminal.emulation.VDUColor;
import com.sshtools.terminal.emulation.VDUDisplay;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class SwingTerminalPanel extends JComponent implements VDUDisplay {
    private static final long serialVersionUID = 1L;

    private TerminalEmulation emulation;
    private int cw = 8;
    private int ch = 16;
    private int ascent = 12;
    private int rows = 24;
    private int scroll;
    private int cursorStyle = 1;
    private boolean blink;
    private boolean blinkOn = true;
    private Color cursorColor = Color.WHITE;
    private Color cursorText = Color.BLACK;
    private long selA = -1; // selection ends as line * 65536 + column, -1 when none
    private long selB = -1;
    private final Timer blinkTimer = new Timer(500, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            blinkOn = !blinkOn || !blink;
            repaint();
        }
    });

    public SwingTerminalPanel() {
        setFont(new Font(Font.MONOSPACED, Font.PLAIN, 14));
        setForeground(Color.LIGHT_GRAY);
        setBackground(Color.BLACK);
        setOpaque(true);
        setFocusable(true);
        setFocusTraversalKeysEnabled(false);
        MouseAdapter mouse = new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                requestFocusInWindow();
                if (SwingUtilities.isLeftMouseButton(e)) {
                    selA = cell(e);
                    selB = -1;
                    repaint();
                }
            }

            public void mouseDragged(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e) && selA >= 0) {
                    selB = cell(e);
                    repaint();
                }
            }

            public void mouseWheelMoved(MouseWheelEvent e) {
                scroll = Math.max(0, scroll - 3 * e.getWheelRotation());
                repaint();
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
        addMouseWheelListener(mouse);
    }

    public void init(TerminalEmulation e) {
        emulation = e;
        e.addDisplay(this);
    }

    public TerminalEmulation getEmulation() {
        return emulation;
    }

    /** The screen always follows the component's size. */
    public void setResizeStrategy(int strategy) {
    }

    public void setCursorBlink(boolean b) {
        blink = b;
    }

    /** 1 = block, otherwise an underline. */
    public void setCursorStyle(int style) {
        cursorStyle = style;
        repaint();
    }

    public void setCursorColors(Color cursor, Color text) {
        cursorColor = cursor;
        cursorText = text;
        repaint();
    }

    public void focusTerminal() {
        requestFocusInWindow();
    }

    public void redisplay() {
        measure();
        revalidate();
        repaint();
    }

    public void redraw() {
        repaint();
    }

    public void addNotify() {
        super.addNotify();
        blinkTimer.start();
    }

    public void removeNotify() {
        blinkTimer.stop();
        super.removeNotify();
    }

    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        FontMetrics fm = getFontMetrics(getFont());
        return new Dimension(80 * fm.charWidth('M'), 24 * fm.getHeight());
    }

    /** Selected text, lines joined by '\n'; "" when none. */
    public String getSelection() {
        StringBuilder s = new StringBuilder();
        if (emulation != null && selA >= 0 && selB >= 0) {
            long a = Math.min(selA, selB);
            long b = Math.max(selA, selB);
            synchronized (emulation) {
                for (int i = (int) (a >> 16); i <= b >> 16 && i < emulation.getLineCount(); i++) {
                    String t = emulation.getLine(i);
                    int from = (int) Math.min(Math.max(a - pos(i, 0), 0), t.length());
                    int to = (int) Math.min(Math.max(b - pos(i, 0), 0), t.length());
                    s.append(i > a >> 16 ? "\n" : "").append(t, from, to);
                }
            }
        }
        return s.toString();
    }

    public void selectAll() {
        if (emulation != null) {
            selA = 0;
            selB = pos(emulation.getLineCount() - 1, 65535);
            repaint();
        }
    }

    public void copy() {
        String s = getSelection();
        if (s.length() > 0) {
            StringSelection t = new StringSelection(s);
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(t, t);
        }
    }

    /** Types the clipboard's text; each line break is sent as CR. */
    public void paste() {
        try {
            Object t = Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
            scroll = 0;
            emulation.typeString(t.toString().replace("\r\n", "\r").replace('\n', '\r'));
        } catch (Exception e) {
            return; // no text on the clipboard
        }
    }

    protected void processKeyEvent(KeyEvent e) {
        if (emulation != null) {
            int k = e.getKeyCode();
            char c = e.getKeyChar();
            int mods = e.getModifiersEx() & (KeyEvent.CTRL_DOWN_MASK | KeyEvent.ALT_DOWN_MASK | KeyEvent.META_DOWN_MASK);
            boolean plain = e.isControlDown() == e.isAltDown() && !e.isMetaDown(); // AltGr may be Ctrl+Alt
            String s = null;
            if (e.getID() == KeyEvent.KEY_PRESSED) {
                if (mods == 0 && (k == KeyEvent.VK_ENTER || k == KeyEvent.VK_BACK_SPACE || k == KeyEvent.VK_TAB)) {
                    s = k == KeyEvent.VK_ENTER ? "\r" : String.valueOf((char) k); // VK_BACK_SPACE 8, VK_TAB 9
                } else if (mods == KeyEvent.CTRL_DOWN_MASK && !e.isShiftDown() && k >= KeyEvent.VK_A && k <= KeyEvent.VK_Z) {
                    s = String.valueOf((char) (k - KeyEvent.VK_A + 1));
                } else if (plain && c != KeyEvent.CHAR_UNDEFINED && c >= 32 && c != 127) {
                    e.consume(); // sent with its KEY_TYPED
                }
            } else if (e.getID() == KeyEvent.KEY_TYPED) {
                if (plain && c >= 32 && c != 127) {
                    s = String.valueOf(c);
                } else if (c < 32 && c != 27 || c == 127) {
                    e.consume(); // sent with its KEY_PRESSED
                }
            }
            if (s != null) {
                scroll = 0;
                emulation.typeString(s);
                e.consume();
            }
        }
        super.processKeyEvent(e);
    }

    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        if (emulation == null) {
            return;
        }
        measure();
        Font plain = getFont();
        Font bold = plain.deriveFont(Font.BOLD);
        synchronized (emulation) {
            int n = emulation.getLineCount();
            scroll = Math.min(scroll, Math.max(0, n - rows));
            int first = Math.max(0, n - rows - scroll);
            int curRow = blinkOn ? emulation.getCursorRow() : -1;
            int curCol = emulation.getCursorColumn();
            for (int line = first; line < n && line <= first + rows; line++) {
                String t = emulation.getLine(line);
                int y = (line - first) * ch;
                int len = Math.max(t.length(), line == curRow ? curCol + 1 : 0);
                for (int c = 0; c < len; c++) {
                    int a = emulation.getAttributes(line, c);
                    Color fg = (a & 15) == 0 ? getForeground() : VDUColor.ANSI[(a & 15) - 1];
                    Color bg = null;
                    if (c < t.length() && selected(line, c)) {
                        bg = fg;
                        fg = getBackground();
                    }
                    boolean cursor = line == curRow && c == curCol;
                    if (cursor && cursorStyle == 1) {
                        bg = cursorColor;
                        fg = cursorText;
                    }
                    if (bg != null) {
                        g.setColor(bg);
                        g.fillRect(c * cw, y, cw, ch);
                    }
                    if (cursor && cursorStyle != 1) {
                        g.setColor(cursorColor);
                        g.fillRect(c * cw, y + ch - 2, cw, 2);
                    }
                    char x = c < t.length() ? t.charAt(c) : ' ';
                    if (x != ' ') {
                        g.setColor(fg);
                        g.setFont((a & TerminalEmulation.BOLD) != 0 ? bold : plain);
                        g.drawString(String.valueOf(x), c * cw, y + ascent);
                    }
                }
            }
        }
    }

    private void measure() {
        FontMetrics fm = getFontMetrics(getFont());
        cw = Math.max(1, fm.charWidth('M'));
        ch = Math.max(1, fm.getHeight());
        ascent = fm.getAscent();
        rows = Math.max(1, getHeight() / ch);
        if (emulation != null && getWidth() > 0 && getHeight() > 0) {
            emulation.setScreenSize(Math.max(1, getWidth() / cw), rows);
        }
    }

    private long cell(MouseEvent e) {
        int n = emulation == null ? 1 : emulation.getLineCount();
        int line = Math.max(0, n - rows - scroll) + e.getY() / ch;
        return pos(Math.max(0, Math.min(line, n - 1)), Math.max(0, (e.getX() + cw / 2) / cw));
    }

    private boolean selected(int line, int c) {
        long p = pos(line, c);
        return selB >= 0 && p >= Math.min(selA, selB) && p < Math.max(selA, selB);
    }

    private static long pos(int line, int c) {
        return line * 65536L + Math.min(c, 65535);
    }
}
