/*
 * A Swing panel that pairs a text field with a single-selection list, where the field's trimmed
 * text is the component's value. Picking a list row copies the row into the field, and Enter in
 * the field selects the first row whose text starts with what was typed. Both paths end in
 * fireSelectionChanged, which tells the listeners kept in the panel's own listenerList after the
 * field already holds the new value. Callers read the value with getSelected or getSelectedInt and
 * set it with setSelected, which changes the list selection and so also reaches the listeners.
 */
package com.ericsson.clitool.gui;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A titled text field over a list: picking an item puts it in the field; Enter in the field picks
 * the first item starting with its text (a value not in the list is kept as typed).
 */
public class InputList extends JPanel {
    private static final long serialVersionUID = 1L;

    private final JLabel label;
    private final JTextField text = new JTextField();
    private final JList<String> list;

    public InputList(String[] items, String title) {
        super(new BorderLayout(0, 2));
        label = new JLabel(title);
        // Linking the label to the field lets the mnemonic set through setDisplayedMnemonic move
        // focus to the field.
        label.setLabelFor(text);
        list = new JList<String>(items);
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setVisibleRowCount(6);
        JPanel top = new JPanel(new GridLayout(2, 1, 0, 2));
        top.add(label);
        top.add(text);
        add(top, BorderLayout.NORTH);
        add(new JScrollPane(list), BorderLayout.CENTER);

        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                String value = list.getSelectedValue();
                // The check skips rewriting a field that already holds the picked row; a null
                // value, from a cleared selection, leaves the typed text in place while listeners
                // are still told.
                if (value != null && !value.equals(text.getText())) {
                    text.setText(value);
                }
                fireSelectionChanged();
            }
        });
        text.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Matching is a case-insensitive prefix test on the trimmed text: with items
                // {"Telnet", "SSH"}, typing "ss" selects index 1. An empty field matches the first
                // item, since every string starts with "".
                String typed = text.getText().trim().toLowerCase();
                for (int i = 0; i < list.getModel().getSize(); i++) {
                    if (list.getModel().getElementAt(i).toLowerCase().startsWith(typed)) {
                        if (list.getSelectedIndex() == i) {
                            // already selected, so no selection event: take its value here
                            text.setText(list.getSelectedValue());
                            fireSelectionChanged();
                        }
                        // For a row not yet selected, this fires the list's selection listener,
                        // which copies the row into the field and tells the panel's listeners.
                        list.setSelectedIndex(i);
                        list.ensureIndexIsVisible(i);
                        return;
                    }
                }
                // No row starts with the text: the selection is cleared and listeners are told,
                // with the typed text kept as the value.
                list.clearSelection();
                fireSelectionChanged();
            }
        });
    }

    private void fireSelectionChanged() {
        // The event carries the panel as source and fixed 0..0 indices, so listeners read the
        // value through getSelected rather than from the event.
        ListSelectionEvent event = new ListSelectionEvent(this, 0, 0, false);
        for (ListSelectionListener l : listenerList.getListeners(ListSelectionListener.class)) {
            l.valueChanged(event);
        }
    }

    public void setDisplayedMnemonic(char c) {
        label.setDisplayedMnemonic(c);
    }

    @Override
    public void setToolTipText(String tip) {
        super.setToolTipText(tip);
        // The tip is set on both children too, so it shows wherever the pointer rests on the
        // panel.
        text.setToolTipText(tip);
        list.setToolTipText(tip);
    }

    public String getSelected() {
        return text.getText().trim();
    }

    public int getSelectedInt() {
        try {
            // Empty or non-numeric text, such as "" or "abc", and numbers beyond the int range all
            // give -1.
            return Integer.parseInt(getSelected());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public void setSelected(String value) {
        text.setText(value);
        list.setSelectedValue(value, true);
        // When value is null or not one of the items, any earlier selection is cleared, so the
        // list never shows a row that differs from the field.
        if (value == null || !value.equals(list.getSelectedValue())) {
            list.clearSelection();
        }
    }

    public void setSelectedInt(int value) {
        setSelected(String.valueOf(value));
    }

    /** Told after the field has the new value. */
    public void addListSelectionListener(ListSelectionListener listener) {
        // These listeners sit apart from the inner JList's own listeners and are reached only
        // through fireSelectionChanged.
        listenerList.add(ListSelectionListener.class, listener);
    }
}
