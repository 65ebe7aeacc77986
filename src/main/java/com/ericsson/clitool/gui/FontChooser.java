/*
 * Shows a non-modal dialog for choosing the terminal's font name, size, bold and italic style and
 * its foreground and background colors, with a label that previews each change. Construction first
 * blocks until the owning CLIConnect reports its monospaced fonts loaded. It then builds the
 * controls, wires the lists, check boxes and combo boxes to updatePreview, and finally loads the
 * stored choices from the UIPropertiesUtil singleton. OK applies the selection to the display of
 * the owner's terminal and writes it back to that singleton, while Cancel only closes the dialog
 * and records the cancel option.
 */
package com.ericsson.clitool.gui;

import com.ericsson.clitool.util.CLIToolUtils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.MutableAttributeSet;

public class FontChooser
    extends JDialog {
  /**
   * Shared settings store, read by loadSettings and written by saveSettings.
   */
  private UIPropertiesUtil uiProInstance = UIPropertiesUtil.getInstance();

  private static final long serialVersionUID = 4670528437631637995L;

  /**
   * Stays CLOSED_OPTION unless Cancel is pressed, which sets CANCEL_OPTION; OK leaves it
   * unchanged.
   */
  protected int Closed_Option = JOptionPane.CLOSED_OPTION;

  /**
   * Created only after the owner's fonts are loaded, since its entries come from
   * getMonospacedFonts.
   */
  protected InputList fontNameInputList = null;
  protected InputList fontSizeInputList = new InputList(FontSizes, "Size:");
  protected MutableAttributeSet attributes;
  protected JCheckBox boldCheckBox = new JCheckBox("Bold");
  protected JCheckBox italicCheckBox = new JCheckBox("Italic");
  protected ColorComboBox frColorComboBox;
  protected ColorComboBox bgColorComboBox;
  private final CLIConnect parent;
  protected FontLabel previewLabel;

  /**
   * Sizes are offered as text; the size list hands the selection back as an int through
   * getSelectedInt.
   */
  public final static String[] FontSizes = {
      "8", "9", "10", "11", "12", "14", "16", "18", "20", "22", "24", "26", "28", "36", "48", "72"
  };

  private static final String PREVIEW_TEXT = "Preview Font";
  private JButton btOK;

  public JButton getBtOK() {
    return btOK;
  }

  public FontChooser(CLIConnect owner) {
    // Passing false makes the dialog non-modal, so the owner frame stays usable while the dialog
    // is open.
    super(owner.getFrame(), "Font Chooser", false);
    this.parent = owner;
    getContentPane().setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));

    JPanel p = new JPanel(new GridLayout(1, 2, 10, 2));
    p.setBorder(new TitledBorder(new EtchedBorder(), "Font"));

    // wait needs the owner's monitor. The loop rechecks isFontLoaded after every wakeup, including
    // an ignored interrupt, so the constructor cannot continue until the owner has set the flag
    // and notified on itself.
    synchronized (this.parent) {
      while (!this.parent.isFontLoaded()) {
        try {
          this.parent.wait();
        }
        catch (InterruptedException e1) {
          //no need to handle
        }
      }
    }

    fontNameInputList = new InputList(this.parent.getMonospacedFonts(), "Name:");
    p.add(fontNameInputList);
    fontNameInputList.setDisplayedMnemonic('n');
    fontNameInputList.setToolTipText("Font Name");

    p.add(fontSizeInputList);
    fontSizeInputList.setDisplayedMnemonic('s');
    fontSizeInputList.setToolTipText("Font Size");

    getContentPane().add(p);
    p = new JPanel(new GridLayout(1, 2, 10, 5));
    p.setBorder(new TitledBorder(new EtchedBorder(), "Effects"));

    boldCheckBox.setMnemonic('b');
    boldCheckBox.setToolTipText("Bold Font");
    p.add(boldCheckBox);

    italicCheckBox.setMnemonic('i');
    italicCheckBox.setToolTipText("Italic Font");
    p.add(italicCheckBox);

    getContentPane().add(p);

    getContentPane().add(Box.createVerticalStrut(5));

    p = new JPanel();
    p.setLayout(new BoxLayout(p, BoxLayout.X_AXIS));
    p.add(Box.createHorizontalStrut(10));

    JLabel lbl = new JLabel("Foreground Color:");
    lbl.setDisplayedMnemonic('c');
    JLabel lbl2 = new JLabel("Background Color:");
    lbl2.setDisplayedMnemonic('C');
    p.add(lbl);
    p.add(Box.createHorizontalStrut(20));

    frColorComboBox = new ColorComboBox();
    lbl.setLabelFor(frColorComboBox);
    frColorComboBox.setToolTipText("Font Color");
    ToolTipManager.sharedInstance().registerComponent(frColorComboBox);
    p.add(frColorComboBox);

    bgColorComboBox = new ColorComboBox();
    lbl2.setLabelFor(bgColorComboBox);
    bgColorComboBox.setToolTipText("Font Color");
    ToolTipManager.sharedInstance().registerComponent(bgColorComboBox);

    p.add(Box.createHorizontalStrut(10));

    p.add(lbl2);
    p.add(Box.createHorizontalStrut(20));

    p.add(bgColorComboBox);
    p.add(Box.createHorizontalStrut(10));

    getContentPane().add(p);

    p = new JPanel(new BorderLayout());
    p.setBorder(new TitledBorder(new EtchedBorder(), "Preview"));

    previewLabel = new FontLabel(PREVIEW_TEXT);
    p.add(previewLabel, BorderLayout.CENTER);
    getContentPane().add(p);

    p = new JPanel(new FlowLayout());

    JPanel p1 = new JPanel(new GridLayout(1, 2, 10, 2));

    btOK = new JButton("OK");
    btOK.setToolTipText("Save and exit");
    btOK.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Applies the choice to the live terminal. The font is built from the four selections, and
        // the chosen colors become the panel's text, background and cursor colors. The panel is
        // redisplayed before the settings are saved and the dialog closed.
        CLITerminalPanel cliTermPanel = (CLITerminalPanel) FontChooser.this.parent.getVt1()
                .getDisplay();
        cliTermPanel.setTmpFont(CLIToolUtils.getFont(fontNameInputList.getSelected(),
                fontSizeInputList.getSelectedInt(), boldCheckBox.isSelected(), italicCheckBox.isSelected()));
        cliTermPanel.setForeground((Color) frColorComboBox.getSelectedItem());
        cliTermPanel.setBackground((Color) bgColorComboBox.getSelectedItem());
        cliTermPanel.setCursorColors((Color) frColorComboBox.getSelectedItem(), (Color) bgColorComboBox
                .getSelectedItem());

          cliTermPanel.redisplay();

          saveSettings();
          dispose();
      }
    });

    // Pressing Enter in the dialog triggers OK.
    getRootPane().setDefaultButton(btOK);
    p1.add(btOK);

    JButton btCancel = new JButton("Cancel");
    btCancel.setToolTipText("Exit without save");
    // Cancel discards the selection; the terminal is unchanged because only the preview label
    // follows the controls.
    ActionListener actionListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        Closed_Option = JOptionPane.CANCEL_OPTION;
        dispose();
      }
    };
    btCancel.addActionListener(actionListener);
    p1.add(btCancel);

    p.add(p1);
    getContentPane().add(p);

    ListSelectionListener listSelectListener = new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent event) {
        updatePreview();
      }
    };

    // Selection changes in either list, and actions on the check boxes and color boxes, all
    // refresh the preview.
    fontNameInputList.addListSelectionListener(listSelectListener);
    fontSizeInputList.addListSelectionListener(listSelectListener);

    actionListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        updatePreview();
      }
    };

    boldCheckBox.addActionListener(actionListener);
    italicCheckBox.addActionListener(actionListener);
    frColorComboBox.addActionListener(actionListener);
    bgColorComboBox.addActionListener(actionListener);

    // Runs after the listeners are attached, so any change events caused by restoring the stored
    // values also refresh the preview.
    loadSettings();
    pack();
    setResizable(false);
  }

  /**
   * Stores the same values the OK action applies, so the next dialog opens with them through
   * loadSettings.
   */
  private void saveSettings() {
    uiProInstance.setFontName(this.fontNameInputList.getSelected());
    uiProInstance.setFontSize(this.fontSizeInputList.getSelectedInt());
    uiProInstance.setFontIsBold(this.boldCheckBox.isSelected());
    uiProInstance.setFontIsItalic(this.italicCheckBox.isSelected());
    uiProInstance.setForegroundColor((Color) this.frColorComboBox.getSelectedItem());
    uiProInstance.setBackgroundColor((Color) this.bgColorComboBox.getSelectedItem());
  }

  private void loadSettings() {
    this.fontNameInputList.setSelected(uiProInstance.getFontName());
    this.fontSizeInputList.setSelectedInt(uiProInstance.getFontSize());
    this.boldCheckBox.setSelected(uiProInstance.getFontIsBold());
    this.italicCheckBox.setSelected(uiProInstance.getFontIsItalic());
    this.frColorComboBox.setSelectedItem(uiProInstance.getForegroundColor());
    this.bgColorComboBox.setSelectedItem(uiProInstance.getBackgroundColor());
  }

  /**
   * Read after the dialog closes to tell a cancel apart from any other close.
   */
  public int getOption() {
    return Closed_Option;
  }

  /**
   * Rebuilds the preview from the current controls each time, using the same font helper as OK so
   * the preview matches what would be applied.
   */
  protected void updatePreview() {
    previewLabel.setText(PREVIEW_TEXT);
    previewLabel.setFont(CLIToolUtils.getFont(fontNameInputList.getSelected(), fontSizeInputList.getSelectedInt(),
            boldCheckBox.isSelected(), italicCheckBox.isSelected()));
    previewLabel.setForeground((Color) frColorComboBox.getSelectedItem());
    previewLabel.setBackground((Color) bgColorComboBox.getSelectedItem());
    previewLabel.repaint();
  }
}
