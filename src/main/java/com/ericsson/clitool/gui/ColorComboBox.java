/*
 * Offers a fixed palette of fifteen colours, each drawn as a bordered 24 by 12 swatch beside its
 * name. Colours outside the palette are named by their hex RGB code. When one is selected it is
 * appended to the model, so a colour loaded from settings can be shown and kept.
 */
package com.ericsson.clitool.gui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;

/**
 * A combo box of colours, each shown as a swatch and a name. Selecting a colour that is not in the
 * list (a saved one) adds it.
 */
public class ColorComboBox extends JComboBox<Color> {
    private static final long serialVersionUID = 1L;

    /**
     * COLORS and NAMES are parallel arrays: the entry at index i of NAMES labels the colour at
     * index i, so both must grow and shrink together.
     */
    private static final Color[] COLORS = { Color.WHITE, Color.BLACK, Color.LIGHT_GRAY, Color.GRAY, Color.DARK_GRAY,
        Color.RED, Color.GREEN, new Color(0, 128, 0), Color.BLUE, new Color(0, 0, 128), Color.YELLOW, Color.ORANGE,
        Color.CYAN, Color.MAGENTA, Color.PINK };

    private static final String[] NAMES = { "White", "Black", "Light Gray", "Gray", "Dark Gray", "Red", "Green",
        "Dark Green", "Blue", "Navy", "Yellow", "Orange", "Cyan", "Magenta", "Pink" };

    public ColorComboBox() {
        super(COLORS);
        setRenderer(new DefaultListCellRenderer() {
            private static final long serialVersionUID = 1L;

            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected,
                    boolean cellHasFocus) {
                JLabel label = (JLabel) super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
                final Color color = (Color) value;
                // A null value, such as an empty selection, keeps the plain superclass rendering
                // with no swatch.
                if (color != null) {
                    label.setText(nameOf(color));
                    label.setIcon(new Icon() {
                        public void paintIcon(Component c, Graphics g, int x, int y) {
                            g.setColor(color);
                            g.fillRect(x, y, 24, 12);
                            g.setColor(Color.BLACK);
                            // drawRect covers one pixel more than its width and height, so 23 by
                            // 11 puts the outline exactly on the edge of the 24 by 12 fill.
                            g.drawRect(x, y, 23, 11);
                        }

                        public int getIconWidth() {
                            return 24;
                        }

                        public int getIconHeight() {
                            return 12;
                        }
                    });
                }
                return label;
            }
        });
    }

    private static String nameOf(Color color) {
        for (int i = 0; i < COLORS.length; i++) {
            // Color.equals compares alpha as well, so a colour that differs only in alpha falls
            // through to the hex name.
            if (COLORS[i].equals(color)) {
                return NAMES[i];
            }
        }
        // Masking drops alpha: new Color(255, 128, 0) has getRGB 0xFFFF8000, which masks to
        // 0xFF8000 and prints "#FF8000".
        return String.format("#%06X", color.getRGB() & 0xFFFFFF);
    }

    @Override
    public void setSelectedItem(Object item) {
        // getIndexOf matches by equals, so a colour is appended only the first time it is
        // selected, and items that are not colours are never added.
        if (item instanceof Color && ((DefaultComboBoxModel<Color>) getModel()).getIndexOf(item) < 0) {
            addItem((Color) item);
        }
        super.setSelectedItem(item);
    }
}
