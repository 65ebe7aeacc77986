/*
 * A status-bar label whose text is a script file path; clicking it opens that file in the
 * desktop's default editor, and hovering shows a hand cursor to mark it as a link.
 */
package com.ericsson.clitool.gui;

import com.sshtools.virtualsession.status.swing.SwingStatusLabel;

import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;

import no.dravivio.common.Logger;

public class CLIToolStatusLabel extends SwingStatusLabel {

	private static final long serialVersionUID = 2621813227667705410L;
	
	private Logger logger = Logger.getLogger();
	
	
	public CLIToolStatusLabel(String text, double weight) {
		super();
		setText(text);
		this.addMouseListener(new ScriptLinkActionListener());
	}

	class ScriptLinkActionListener extends MouseAdapter {
		
		@Override
		public void mouseClicked(MouseEvent e) {
			super.mouseClicked(e);
			// Not every platform supports EDIT, so the check comes first and an unsupported
			// platform only logs a warning.
			if(Desktop.getDesktop().isSupported(Desktop.Action.EDIT)) {
				try {
					// The label's current text is taken as the file path, so the label must hold a
					// path when it is clicked.
					Desktop.getDesktop().edit(new File(getText()));
				} catch(IOException ioe) {
					logger.error("Open script file in text editor failed", ioe);
				}
			} else {
				logger.warn("EDIT action is not supported in current platform");
			}
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			super.mouseEntered(e);
			e.getComponent().setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		}
		
	}
}
