/*
 * Menu item for a connect action whose label follows a virtual session's connection state once it
 * is registered as that session's listener.
 */
package com.ericsson.clitool.gui;

import com.sshtools.ui.swing.AppAction;
import com.sshtools.virtualsession.VirtualSession;
import com.sshtools.virtualsession.VirtualSessionListener;

/**
 * Shows 'Connect' when not connected, and 'Reconnect' when connected.
 */
class ConnectMenuItem extends CliActionMenuItem implements VirtualSessionListener {

    private static final long serialVersionUID = 7175162156006325554L;

    public ConnectMenuItem(AppAction action, int mnemonic) {
        super(action, mnemonic);
    }

    public void titleChanged(VirtualSession session, String title) {
    }

    /**
     * Relabels on connect so the same action reads as reconnecting; title and data events leave
     * the label alone.
     */
    public void connected(VirtualSession session) {
        setText("Reconnect...");
    }

    /**
     * Resets the label on any disconnect, whether or not an exception is passed.
     */
    public void disconnected(VirtualSession session, Throwable exception) {
        setText("Connect...");
    }

    public void dataSent(VirtualSession session, byte[] data, int len) {
    }

    public void dataReceived(VirtualSession session, byte[] data, int len) {
    }
}
