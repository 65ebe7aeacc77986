/*
 * Editor for an IP address field that rejects blank input. Empty or whitespace-only text
 * underlines the field's font and reports invalid, while any other text removes the underline and
 * reports valid.
 */
package com.ericsson.clitool.gui.component;

import java.awt.Font;
import java.awt.font.TextAttribute;
import java.util.List;
import java.util.Map;

public class CLIIPAddrEditor extends AutoTextFieldEditor {
    public CLIIPAddrEditor(List list) {
        super(list);
    }

    @Override
    public boolean isValid() {
        // if the IP input field is empty
        String input = getAutoTextFieldEditor().getText();
        if (input.trim().length() == 0) {
            Font f = getAutoTextFieldEditor().getFont();
            Map attrs = f.getAttributes();
            attrs.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_ON);
            getAutoTextFieldEditor().setFont(f.deriveFont(attrs));
            return false;
        }

        // filled again: take off the underline set while it was empty
        Font f = getAutoTextFieldEditor().getFont();
        Map attrs = f.getAttributes();
        // Putting -1 rather than UNDERLINE_ON clears the underline.
        attrs.put(TextAttribute.UNDERLINE, -1);
        getAutoTextFieldEditor().setFont(f.deriveFont(attrs));
        return true;
    }
}
