/*
 * A popup menu of terminal actions taken from ActionFactory, with each item showing the
 * accelerator registered for its action. Each time it is shown or hidden, it enables Copy only
 * when the invoking terminal panel has a non-empty selection. It refuses to appear while the
 * session state stored in CLIContext is StartDoingFile or DoingFile.
 */
package com.ericsson.clitool.gui.component;

import com.ericsson.clitool.auto.AutoExecutor;
import com.ericsson.clitool.gui.ActionFactory;
import com.ericsson.clitool.gui.CLIContext;
import com.ericsson.clitool.gui.CLITerminalPanel;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class RightClickMenu extends JPopupMenu {
    private static final long serialVersionUID = -4377297470583073004L;

    public RightClickMenu() {
        addMenu(ActionFactory.getInstance().getActionBy(ActionFactory.SELECT_ALL));
        addMenu(ActionFactory.getInstance().getActionBy("Select All & Copy"));
        addMenu(ActionFactory.getInstance().getActionBy("Copy"));
        addMenu(ActionFactory.getInstance().getActionBy("Paste"));
        addMenu(ActionFactory.getInstance().getActionBy("Paste & Run"));
        addMenu(ActionFactory.getInstance().getActionBy("Clear Screen"));
    }

    private void addMenu(Action action) {
        JMenuItem menuItem = new JMenuItem(action);
        // The accelerator is looked up by the action itself, so each item shows the same key
        // binding the factory assigns to that action.
        menuItem.setAccelerator(ActionFactory.getInstance().getAcceleratorBy(action));
        add(menuItem);
    }

    public void setVisible(boolean b) {
        Component cmp = this.getInvoker();
        // If no state is stored this is null, which matches neither blocked state, so the menu
        // still shows.
        AutoExecutor.SessionState state =
            (AutoExecutor.SessionState) CLIContext.getInstance().getContext("Session_state");
        // Invokers of other types leave Copy's enabled state as it was last set.
        if (cmp instanceof CLITerminalPanel) {
            CLITerminalPanel teminalPanel = (CLITerminalPanel) cmp;
            String selection = teminalPanel.getSelection();
            ActionFactory.getInstance().getActionBy("Copy")
                .setEnabled(selection == null || selection.length() == 0 ? false : true);
        }

        // Hiding (b false) always goes through; only showing is suppressed, for example while a
        // script file is being executed.
        super.setVisible(b && state != AutoExecutor.SessionState.StartDoingFile
            && state != AutoExecutor.SessionState.DoingFile);
    }
}
