/*
 * Wraps an AppAction in a Swing menu item; the second constructor also sets a keyboard mnemonic
 * after the action is attached.
 */
package com.ericsson.clitool.gui;

import com.sshtools.ui.swing.ActionMenuItem;
import com.sshtools.ui.swing.AppAction;

class CliActionMenuItem extends ActionMenuItem {

    private static final long serialVersionUID = 2766934321631091711L;

    public CliActionMenuItem(AppAction action) {
        super(action);
    }

    public CliActionMenuItem(AppAction action, int mnemonic) {
        super(action);
        setMnemonic(mnemonic);
    }
}
