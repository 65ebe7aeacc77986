/*
 * Builds a terminal view from the saved UI properties and lets its popup menu's shortcut keys work
 * by matching key presses against the menu items. The constructor applies font and colours, then
 * installs the popup; processKeyEvent depends on that popup being set, since it reads the popup's
 * items on every key press. Keys go to the terminal only when the panel is enabled and no menu
 * shortcut matched.
 */
package com.ericsson.clitool.gui;

import com.ericsson.clitool.gui.component.RightClickMenu;
import com.ericsson.clitool.util.CLIToolUtils;
import com.sshtools.terminal.vt.commonawt.SwingTerminalPanel;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.JMenuItem;
import javax.swing.KeyStroke;

/**
 * The terminal display: starts with the saved font and colours, shows the right-click menu (whose
 * Ctrl+Shift keys work while it is closed) and ignores keys while disabled (during a script).
 */
public class CLITerminalPanel extends SwingTerminalPanel {
    private static final long serialVersionUID = 1L;

    public CLITerminalPanel() {
        UIPropertiesUtil props = UIPropertiesUtil.getInstance();
        setTmpFont(CLIToolUtils.getFont(props.getFontName(), props.getFontSize(), props.getFontIsBold(),
                props.getFontIsItalic()));
        setForeground(props.getForegroundColor());
        setBackground(props.getBackgroundColor());
        setComponentPopupMenu(new RightClickMenu());
    }

    /**
     * A null font is ignored and the current one kept; revalidate and repaint make layout and
     * display take up the new font metrics.
     */
    public void setTmpFont(Font font) {
        if (font != null) {
            setFont(font);
            revalidate();
            repaint();
        }
    }

    @Override
    protected void processKeyEvent(KeyEvent e) {
        // Consuming here drops every key event, not only presses, so nothing reaches the terminal
        // while disabled.
        if (!isEnabled()) {
            e.consume();
            return;
        }
        if (e.getID() == KeyEvent.KEY_PRESSED) {
            KeyStroke ks = KeyStroke.getKeyStrokeForEvent(e);
            // The first item whose accelerator equals the pressed stroke runs its action directly
            // with the item's text as command, and the superclass never sees that press.
            for (Component c : getComponentPopupMenu().getComponents()) {
                if (c instanceof JMenuItem && ks.equals(((JMenuItem) c).getAccelerator())) {
                    e.consume();
                    ((JMenuItem) c).getAction().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED,
                            ((JMenuItem) c).getText()));
                    return;
                }
            }
        }
        super.processKeyEvent(e);
    }
}
