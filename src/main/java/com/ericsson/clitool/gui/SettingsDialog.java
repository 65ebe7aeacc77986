/*
 * Shows and edits three settings: a timeout, a script delay and a stop-on-error flag, all held in
 * the shared UIPropertiesUtil instance. The constructor builds a two-column grid. It then swaps in
 * digit-only documents for both text fields, wires the buttons and loads the current values. Each
 * loadData call copies the values from the properties and keeps a snapshot of them, and cancelling
 * or closing the window compares the fields against that snapshot before discarding edits. OK
 * validates both numbers through CLIUIValidator and only then hides the dialog and writes the
 * values back into the in-memory properties.
 */
package com.ericsson.clitool.gui;

import com.ericsson.clitool.util.CLIToolUtils;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

class SettingsDialog extends JDialog {

    private static final long serialVersionUID = 4529108931075072192L;
    private JFormattedTextField timeoutTxt = new JFormattedTextField();
    private JFormattedTextField delayTxt = new JFormattedTextField();
    private JCheckBox stopOnErrorCbx = new JCheckBox();
    private JButton okBtn = new JButton("OK");
    private JButton cancelBtn = new JButton("Cancel");
    private JPanel mainPane = new JPanel();
    /**
     * Snapshot of the fields as last loaded, in the fixed order timeout, stop-on-error as
     * "true"/"false", then delay; hasInputChanged and restoreOriginalData read it by these
     * indexes.
     */
    private List<String> originalValues = new ArrayList<String>();
    
    public SettingsDialog(Window owner, String title, Dialog.ModalityType modalityType) {
        super(owner, title, modalityType);
        initUI();
    }

    private void initUI() {
        setPreferredSize(new Dimension(240, 140));
        setResizable(false);
        mainPane.setLayout(new GridBagLayout());
        JLabel timeoutLbl = new RightLabel("Timeout[s]");
        mainPane.add(timeoutLbl,
                new GridBagConstraints(0, 0, 1, 1, 0.02, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 18, 0, 0), 0, 0));
        JLabel delayLbl = new RightLabel("Script Delay[ms]");
        mainPane.add(delayLbl,
                new GridBagConstraints(0, 1, 1, 1, 0.02, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 18, 0, 0), 0, 0));
        JLabel stopOnErrorLbl = new RightLabel("Stop On Error");
        mainPane.add(stopOnErrorLbl,
                new GridBagConstraints(0, 2, 1, 1, 0.02, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(0, 18, 0, 0), 0, 0));
        mainPane.add(timeoutTxt, new GridBagConstraints(1, 0, 1, 1, 0.05, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 40), 0, 0));
        mainPane.add(delayTxt, new GridBagConstraints(1, 1, 1, 1, 0.05, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(3, 5, 3, 40), 0, 0));
        mainPane.add(stopOnErrorCbx, new GridBagConstraints(1, 2, 1, 1, 0.05, 0, GridBagConstraints.CENTER,
                GridBagConstraints.HORIZONTAL, new Insets(1, 1, 0, 0), 0, 0));
        mainPane.add(okBtn,
                new GridBagConstraints(0, 3, 1, 1, 0.02, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(8, 11, -4, 5), 0, 0));
        mainPane.add(cancelBtn,
                new GridBagConstraints(1, 3, 1, 1, 0.02, 0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,
                        new Insets(8, 5, -4, 13), 0, 0));
        add(mainPane);
        // Must run before loadData because setDocument replaces the field's content with a new
        // empty document, so text set earlier would be lost; loading afterwards also sends the
        // stored values through the IntegerEditor filter.
        initComponentWithEditor();
        initListeners();
        loadData();
    }

    private void readProperties() {
        // setText replaces the whole document content, which goes through
        // IntegerEditor.insertString, so a stored value with non-digits or more than five
        // characters leaves the field empty.
        delayTxt.setText(UIPropertiesUtil.getInstance().getScriptDelay());
        timeoutTxt.setText(UIPropertiesUtil.getInstance().getTimeout());
        stopOnErrorCbx.setSelected(UIPropertiesUtil.getInstance().isStopOnErrorEnabled());
    }

    private List<String> recordUIData() {
        List<String> currList = new ArrayList<String>();
        currList.add(timeoutTxt.getText());
        currList.add(Boolean.toString(stopOnErrorCbx.isSelected()));
        currList.add(delayTxt.getText());
        return currList;
    }

    private void saveProperties() {
        UIPropertiesUtil.getInstance().setTimeout(timeoutTxt.getText());
        UIPropertiesUtil.getInstance().setScriptDelay(delayTxt.getText());
        UIPropertiesUtil.getInstance().setStopOnError(stopOnErrorCbx.isSelected());
    }

    /**
     * Reloads on every showing, so the fields and the snapshot match the current properties even
     * after an earlier cancel; the dialog is packed and centred on its owner before it is made
     * visible.
     */
    public void onLoad() {
        loadData();
        pack();
        setFocusable(true);
        setLocationRelativeTo(getOwner());
        setVisible(true);
    }

    private void loadData() {
        readProperties();
        originalValues = recordUIData();
        timeoutTxt.requestFocusInWindow();
        timeoutTxt.selectAll();
    }

    private void initListeners() {
        okBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                try {
                    // On failure the error is shown and the handler returns, so the dialog stays
                    // open and nothing is saved.
                    validateInput();
                } catch (InvalidDataException ex) {
                    CLIToolUtils.showMessageDialog(mainPane, ex.getMessage(), "Invalid input",
                            JOptionPane.ERROR_MESSAGE);
                    return;
                }
                setVisible(false);
                saveProperties();
            }
        });
        cancelBtn.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent e) {
                // The dialog is hidden only when isCloseWithoutSave allows it; answering No keeps
                // it open with the edits intact.
                setVisible(!isCloseWithoutSave());
            }
        });
    }

    /**
     * Returns true when closing is allowed, either because nothing changed or because the user
     * confirmed. In the confirmed case the fields are reset to the snapshot first. Any answer
     * other than Yes, including dismissing the prompt, returns false.
     */
    private boolean isCloseWithoutSave() {
        if (hasInputChanged()) {
            int choose = CLIToolUtils.showConfirmDialog(mainPane, "Do you want to continue? All changes will be lost.",
                    "Cancel Warning", JOptionPane.YES_NO_OPTION);
            if (choose == JOptionPane.YES_OPTION) {
                restoreOriginalData();
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * super is not called, so the window's default close operation is not applied; on
     * WINDOW_CLOSING, visibility follows the same confirmation as Cancel.
     */
    @Override
    protected void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_CLOSING) {

            setVisible(!isCloseWithoutSave());
        }
    }

    private void restoreOriginalData() {
        timeoutTxt.setText(originalValues.get(0));
        stopOnErrorCbx.setSelected(Boolean.valueOf(originalValues.get(1)));
        delayTxt.setText(originalValues.get(2));
    }

    private boolean hasInputChanged() {
        // The size check guards the get calls; the checkbox is compared by parsing its stored
        // "true"/"false" string back to a boolean.
        if ((originalValues.size() == 3) && (originalValues.get(0).equals(timeoutTxt.getText()))
                && ((Boolean.valueOf(originalValues.get(1)) == stopOnErrorCbx.isSelected()))
                && (originalValues.get(2).equals(delayTxt.getText()))) {
            return false;
        }
        return true;
    }

    /**
     * Both fields go through CLIUIValidator.validTimeout; the first failing field throws, so at
     * most one message is shown per click.
     */
    void validateInput() throws InvalidDataException {
        if (!CLIUIValidator.validTimeout(timeoutTxt.getText())) {
            throw new InvalidDataException("'Timeout' contains invalid input. (0 ~ 99999)");
        }
        if (!CLIUIValidator.validTimeout(delayTxt.getText())) {
            throw new InvalidDataException("'Script Delay' contains invalid input. (0 ~ 99999)");
        }
    }

    /**
     * Document accepting only numeric input of limited length, without leading zeros.
     */
    class IntegerEditor extends PlainDocument {

        private static final long serialVersionUID = -270894846596723991L;

        private final int MAX_LENGTH = 5;

        /**
         * Rejects a null or empty string without a beep and beeps on any non-digit text. Example:
         * the field holds "0" and "7" is typed at offset 1, so the leading zero is removed, the
         * offset drops to 0 and the result is "7". Typing "0" at offset 0 in front of "12" is
         * silently ignored.
         */
        @Override
        public void insertString(int offs, String text, AttributeSet attributes) throws BadLocationException {
            if (text != null) {
                if (!text.matches("[0-9]+")) {
                    Toolkit.getDefaultToolkit().beep();
                    return;
                }
                String beforeInput = getText(0, getLength());
                int beforeLength = beforeInput.length();
                // Rejects any insert that would make the text longer than five characters; for
                // example, three characters typed into "999" would give six. It also rejects a
                // single "0" placed in front of existing text.
                if ((beforeLength + text.length() > MAX_LENGTH) || ((beforeLength > 0) && ("0".equals(text)) && (offs == 0))) {
                    return;
                } else if ((beforeLength > 0) && ("0".equals(beforeInput.substring(0, 1))) && (offs != 0)) {
                    remove(0, 1);
                    offs--;
                }
                super.insertString(offs, text, attributes);
            }
        }
    }

    /**
     * Each field gets its own IntegerEditor instance, because a document holds the text of a
     * single component.
     */
    private void initComponentWithEditor() {
        timeoutTxt.setDocument(new IntegerEditor());
        delayTxt.setDocument(new IntegerEditor());
    }
}
