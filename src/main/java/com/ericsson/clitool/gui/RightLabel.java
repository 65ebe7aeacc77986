/*
 * Swing label whose text is right-aligned horizontally within its bounds.
 */
package com.ericsson.clitool.gui;

import javax.swing.JLabel;

class RightLabel extends JLabel {
    private static final long serialVersionUID = 7963924657955504126L;

    public RightLabel(String text) {
        super(text);
        setHorizontalAlignment(RIGHT);
    }
}
