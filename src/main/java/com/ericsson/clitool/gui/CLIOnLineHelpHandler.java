/*
 * Opens the online help when its action fires: it starts the local help server, then shows that
 * server's index page in the desktop's default browser, or else by launching the configured
 * browser executable directly.
 */
package com.ericsson.clitool.gui;

import com.ericsson.clitool.help.OnlineHelpServer;
import com.ericsson.clitool.util.CLIResourceHelper;

import java.awt.Desktop;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URI;

import no.dravivio.common.Logger;

public class CLIOnLineHelpHandler implements ActionListener {

	final private static Logger logger = Logger.getLogger();
	
	@Override
	public void actionPerformed(ActionEvent event) {
		int iPort = OnlineHelpServer.runServer();
		String exe = CLIResourceHelper.getInstance().getDefaultWebBrowser();
		// The URL must use the port that runServer just returned, since the help page is served by
		// that local server rather than from a fixed address.
		String helpUrl = "http://localhost:" + iPort + "/CLITool/index.html";
		try {
			Desktop.getDesktop().browse(new URI(helpUrl));
		} catch (Exception e) {
			// fall back to launching the configured browser directly
			logger.debug(e);
			ProcessBuilder pb = new ProcessBuilder(exe, helpUrl);
			try {
				pb.start();
			} catch (IOException e1) {
				logger.debug("Launch browser process failed", e1);
			}
		}
	}

}
