/*
 * Static helpers for the Swing CLI tool. They build fonts from text attributes, show confirm and
 * message dialogs, compose an error message for a missing script file, list installed monospaced
 * fonts and test a session state against allowed states. The dialog helpers and the font scan use
 * the main frame of the CLIConnect singleton, so that frame must exist before they are called.
 */
package com.ericsson.clitool.util;

import com.ericsson.clitool.auto.AutoExecutor;
import com.ericsson.clitool.gui.CLIConnect;

import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.font.TextAttribute;
import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.swing.JOptionPane;

public class CLIToolUtils {

    public static Font getFont(String name, int size, boolean isBold, boolean isItalic) {
        // A size of zero or less returns null rather than a Font, so callers must handle null.
        if (size <= 0) {
            return null;
        }
        Map<TextAttribute, Object> attributes = new HashMap<TextAttribute, Object>();
        attributes.put(TextAttribute.FAMILY, name);
        // TextAttribute.SIZE takes a Float, hence the cast; a size of 12 becomes 12.0f.
        attributes.put(TextAttribute.SIZE, (float) size);
        if (isBold) {
            attributes.put(TextAttribute.WEIGHT, TextAttribute.WEIGHT_BOLD);
        }
        if (isItalic) {
            // Italic is requested through the oblique posture attribute.
            attributes.put(TextAttribute.POSTURE, TextAttribute.POSTURE_OBLIQUE);
        }
        return new Font(attributes);
    }

    public static boolean confirmWhenExiting(Component parent) {
        return showConfirmDialog(parent, "Are you sure you want to exit CLI Tool?", "Exit Warning", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }

    public static int showConfirmDialog(Component parentComponent, Object message, String title, int optionType) {
        // When no parent is given, the dialog is attached to the application's main frame.
        return JOptionPane.showConfirmDialog(parentComponent == null ? CLIConnect.getInstance().getFrame() : parentComponent, message, title, optionType);
    }

    public static void showMessageDialog(Component parentComponent, Object message, String title, int optionType) {
        JOptionPane.showMessageDialog(parentComponent == null ? CLIConnect.getInstance().getFrame() : parentComponent, message, title, optionType);
    }

    public static String buildInvaildFileErrorMsg(String filePath) {
        if (filePath == null) {
            return "No script file or an invalid script loaded, please check it in advance.";
        } else {
            StringBuilder errorMsg = new StringBuilder("The loaded file \"");
            // Only the file name is shown, not its full path; "/a/b/run.txt" gives "run.txt".
            errorMsg.append(new File(filePath).getName()).append("\" has been already invaild or deleted, please check it in advance.");
            return errorMsg.toString();
        }
    }

    public static String[] getAllMonospacedFonts() {
        String[] fonts = GraphicsEnvironment.getLocalGraphicsEnvironment().
                getAvailableFontFamilyNames(Locale.ENGLISH);
        List<String> monospacedFonts = new ArrayList<>();
        // Font metrics come from the main frame's Graphics, which is disposed once the loop ends.
        Graphics g = CLIConnect.getInstance().getFrame().getGraphics();
        for (String fontname : fonts) {
            Font font = new Font(fontname, Font.PLAIN, 12);
            FontMetrics fm = g.getFontMetrics(font);
            // A font counts as monospaced when a narrow 'i' and a '_' have the same width at 12
            // pt.
            if (fm.charWidth('i') == fm.charWidth('_')) {
                monospacedFonts.add(fontname);
            }
        }
        g.dispose();

        return monospacedFonts.toArray(new String[monospacedFonts.size()]);
    }

    public static boolean isEnableInSessionState(AutoExecutor.SessionState currState, AutoExecutor.SessionState... validEnableState) {
        for (AutoExecutor.SessionState s : validEnableState) {
            // Enum ordinals are compared. With no allowed states given, the loop is skipped and
            // the method returns false.
            if (s.ordinal() == currState.ordinal()) {
                return true;
            }
        }
        return false;
    }
}
