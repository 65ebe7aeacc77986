package com.ericsson.clitool.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

/** The font preview: a centred label that paints its background colour, whatever the look and feel. */
public class FontLabel extends JLabel {
    private static final long serialVersionUID = 1L;

    public FontLabel(String text) {
        super(text, CENTER);
        setOpaque(true);
        setBackground(Color.WHITE);
        setBorder(BorderFactory.createLineBorder(Color.GRAY));
        setPreferredSize(new Dimension(120, 60));
    }

    @Override
    protected void paintComponent(Graphics g) {
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        super.paintComponent(g);
    }
}
