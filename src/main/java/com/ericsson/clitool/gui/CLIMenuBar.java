/*
 * Builds the application's menu bar of File, Run, Settings and Help menus from shared actions
 * taken from ActionFactory, and listens for executor events. Each time the File menu opens, its
 * listener rebuilds the recent-script entries from the HISTORY_LIST queue held in CLIContext and
 * places them between the fixed items. Choosing a history entry makes it the current script, may
 * import its preamble settings, and saves it back to history. Execution events swap the Execute
 * and Cancel items so that only one of them shows.
 */
package com.ericsson.clitool.gui;

import com.ericsson.clitool.auto.AutoExecutor.ExecutionState;
import com.ericsson.clitool.auto.AutoExecutor.SessionState;
import com.ericsson.clitool.auto.ExecutionEvent;
import com.ericsson.clitool.auto.ExecutorEventListener;
import com.ericsson.clitool.auto.ScriptCommand;
import com.ericsson.clitool.auto.ScriptUtil;
import com.ericsson.clitool.util.CLIToolUtils;
import com.sshtools.ui.swing.AppAction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JOptionPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

class CLIMenuBar extends JMenuBar implements ExecutorEventListener {
	private static final long serialVersionUID = -3358534407386443813L;

        /**
         * The action fields further down read this factory in their initializers, so it must stay
         * declared above them, because instance initializers run in textual order.
         */
        private ActionFactory actionFactory = ActionFactory.getInstance();
        private final JFrame parent;
        private CLIConnect cliConnect;

	public CLIMenuBar(CLIConnect cliConnect) {
		this.cliConnect = cliConnect;
		this.parent = cliConnect.getFrame();

		// Every field initializer, including the actions and fileMenuListener declared below, has
		// already run at this point, so initUI sees them filled in.
		initUI();
	}

	void initUI() {
		// create menus
		JMenu fileMenu = new JMenu("File");
		fileMenu.setMnemonic(KeyEvent.VK_F);
		JMenu runMenu = new JMenu("Run");
		runMenu.setMnemonic(KeyEvent.VK_R);
		JMenu settingsMenu = new JMenu("Settings");
		settingsMenu.setMnemonic(KeyEvent.VK_S);
		JMenu helpMenu = new JMenu("Help");
		helpMenu.setMnemonic(KeyEvent.VK_H);

		add(fileMenu);
		add(runMenu);
		add(settingsMenu);
		add(helpMenu);

		// add menu items for each menu
		CliActionMenuItem miScriptFile = new CliActionMenuItem(selectScriptAction, KeyEvent.VK_S);
		miScriptFile.setAccelerator(KeyStroke.getKeyStroke('S'));
		fileMenu.add(miScriptFile);

		CliActionMenuItem miLogFile = new CliActionMenuItem(selectLogAction, KeyEvent.VK_L);
		miLogFile.setAccelerator(KeyStroke.getKeyStroke('L'));
		fileMenu.add(miLogFile);

		fileMenu.add(new JSeparator(SwingConstants.HORIZONTAL));

		fileMenu.add(new JSeparator(SwingConstants.HORIZONTAL));

		// The File menu's fixed items are, in order: script, log, separator, separator, clear
		// history and exit, six in all; menuSelected depends on this count and layout.
		CliActionMenuItem clearScriptsList = new CliActionMenuItem(clearScriptHistoryAction, KeyEvent.VK_C);
		clearScriptsList.setAccelerator(KeyStroke.getKeyStroke('C'));
		fileMenu.add(clearScriptsList);
		// Hidden until menuSelected finds a non-empty history.
		clearScriptsList.setVisible(false);

		CliActionMenuItem miExitAction = new CliActionMenuItem(exitAction, KeyEvent.VK_E);
		miExitAction.setAccelerator(KeyStroke.getKeyStroke('E'));
		fileMenu.add(miExitAction);
		
		fileMenu.addMenuListener(fileMenuListener);

		miConnectMenuItem = new ConnectMenuItem(reconnectAction, KeyEvent.VK_C);
		miConnectMenuItem.setAccelerator(KeyStroke.getKeyStroke('C'));
		// Registered as a listener on the virtual session so the item can follow session changes.
		cliConnect.getVt1().addVirtualSessionListener(miConnectMenuItem);
		runMenu.add(miConnectMenuItem);

		miExecuteAction = new CliActionMenuItem(executeAction, KeyEvent.VK_X);
		miExecuteAction.setAccelerator(KeyStroke.getKeyStroke('X'));
		runMenu.add(miExecuteAction);

                miCancelExecuteAction = new CliActionMenuItem(cancelExecuteAction, KeyEvent.VK_X);
                miCancelExecuteAction.setAccelerator(KeyStroke.getKeyStroke('X'));
		// Starts hidden; processExecutionEvent shows it in place of Execute while a run is in
		// progress.
		miCancelExecuteAction.setVisible(false);
                runMenu.add(miCancelExecuteAction);

		CliActionMenuItem miSettingsAction = new CliActionMenuItem(settingsAction, KeyEvent.VK_T);
		miSettingsAction.setAccelerator(KeyStroke.getKeyStroke('T'));
		settingsMenu.add(miSettingsAction);
		
		CliActionMenuItem miFontAction = new CliActionMenuItem(fontAction, KeyEvent.VK_F);
		miFontAction.setAccelerator(KeyStroke.getKeyStroke('F'));
		settingsMenu.add(miFontAction);

		CliActionMenuItem miHelpAction = new CliActionMenuItem(helpAction, KeyEvent.VK_F1);
		miHelpAction.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0, false));
		helpMenu.add(miHelpAction);
		
                CliActionMenuItem miAboutAction = new CliActionMenuItem(aboutAction, KeyEvent.VK_A);
                miAboutAction.setAccelerator(KeyStroke.getKeyStroke('A'));
                helpMenu.add(miAboutAction);

		// Seeds the session state that history actions read before offering to import preamble
		// settings.
		CLIContext.getInstance().setContext("Session_state", SessionState.NotLoggedIn);
	}
	
	public ConnectMenuItem getMiConnectMenuItem() {
		return miConnectMenuItem;
	}

	private MenuListener fileMenuListener = new MenuListener() {
		public void menuCanceled(MenuEvent e) {

		}

		public void menuDeselected(MenuEvent e) {

		}

		public void menuSelected(MenuEvent selectedEvent) {
			// drop the previously inserted history items, keeping the 6 fixed entries
			JMenu fileMenu = (JMenu) selectedEvent.getSource();
			int cnt = fileMenu.getItemCount();
			// Anything beyond the six fixed items is a history entry left from the last opening;
			// with three entries the count is 9, so three removals are made.
			cnt -= 6;
			for (int i = 0; i < cnt; i++) {
				// History entries always sit at index 3, between the two separators, so removing
				// that index repeatedly clears them.
				fileMenu.remove(3);
			}

			final LinkedBlockingQueue<String> history = (LinkedBlockingQueue<String>) CLIContext.getInstance()
					.getContext("HISTORY_LIST");
			Iterator<String> hisIter = history.iterator();
			int fileCnt = history.size();

			// The second-to-last item is the clear-history entry, shown only when there is history
			// to clear.
			fileMenu.getItem(fileMenu.getItemCount() - 2).setVisible(fileCnt > 0);

			while (hisIter.hasNext()) {
				final String path = hisIter.next();
				// Labels count down from the queue size while each entry is inserted at index 3,
				// which reverses the order; for history [a, b, c] the menu reads c as 1, b as 2
				// and a as 3, top to bottom.
				String actionText = buildScriptHistoryItemLabel(fileCnt--, path);
				AppAction historyAction = new AppAction(actionText);
				historyAction.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						if (CLIUIValidator.validFile(path)) {
							cliConnect.updateScriptPath(path);
							CLIContext.getInstance().setContext("Script_file_dir", path);
							List<ScriptCommand> infos = ScriptUtil.getPreambleInfos(path);
							SessionState session = (SessionState) CLIContext.getInstance()
									.getContext("Session_state");

							// The offer is made only when no one is logged in and the script
							// carries preamble information.
							if ((session.ordinal() == SessionState.NotLoggedIn.ordinal())
									&& !ScriptUtil.noPreambleInfos(infos)) {
								int choose = CLIToolUtils.showConfirmDialog(null,
										ScriptUtil.appendPreambleInfo(infos), "Select Script File", JOptionPane.YES_NO_OPTION);
								if (choose == JOptionPane.YES_OPTION) {
									ScriptUtil.importSettings(infos);
								}
							}

							// Reached whether or not settings were imported.
							CLIContext.getInstance().saveToHistoryList(path);
						} else {
							CLIToolUtils.showMessageDialog(null, CLIToolUtils.buildInvaildFileErrorMsg(path), "Select Script File",
									JOptionPane.ERROR_MESSAGE);
						}
					}
				});
				CliActionMenuItem historyItem = new CliActionMenuItem(historyAction);
				historyItem.setToolTipText(path);

				fileMenu.insert(historyItem, 3);
			}
		}
		
		// Example: index 2 with path "/tmp/a.txt" (10 chars) gives "2 a.txt [/tmp/a.txt]"; a path
		// longer than 30 chars keeps only its first 30 chars, followed by "...]".
		private String buildScriptHistoryItemLabel(int fileIdx, String path) {
			final String fileName = new File(path).getName();
			int pathLen = path.length();
			pathLen = pathLen > 30 ? 30 : pathLen;
			String actionLabel = fileIdx + " " + fileName + " [" + path.substring(0, pathLen);
			actionLabel += (path.length() > 30 ? "...]" : "]");
			return actionLabel;
		}
	};

        private AppAction selectScriptAction = (AppAction) actionFactory.getActionBy(ActionFactory.SELECT_SCRIPT);
        private AppAction selectLogAction = (AppAction) actionFactory.getActionBy(ActionFactory.SELECT_LOG);
        private AppAction clearScriptHistoryAction = (AppAction) actionFactory.getActionBy(ActionFactory.CLEAR_SCRIPT_HISTORY);
        private AppAction exitAction = (AppAction) actionFactory.getActionBy(ActionFactory.EXIT);
        private AppAction reconnectAction = (AppAction) actionFactory.getActionBy(ActionFactory.CONNECT);
        private AppAction executeAction = (AppAction) actionFactory.getActionBy(ActionFactory.EXECUTE);
        /**
         * Looked up by the literal key "Cancel" rather than by an ActionFactory constant.
         */
        private AppAction cancelExecuteAction = (AppAction) actionFactory.getActionBy("Cancel");
        private AppAction settingsAction = (AppAction) actionFactory.getActionBy(ActionFactory.SETTINGS);
        private AppAction fontAction = (AppAction) actionFactory.getActionBy(ActionFactory.FONT);
        private AppAction helpAction = (AppAction) actionFactory.getActionBy(ActionFactory.HELP);
        private AppAction aboutAction = (AppAction) actionFactory.getActionBy(ActionFactory.ABOUT);

        private ConnectMenuItem miConnectMenuItem = null;
	private CliActionMenuItem miExecuteAction = null;
	private CliActionMenuItem miCancelExecuteAction = null;
	

	@Override
	public void processExecutionEvent(ExecutionEvent executionEvent) {
		// Execute is shown for every state except Executing, and Cancel only for Executing, so
		// exactly one of the two is visible after each event.
		miExecuteAction.setVisible(executionEvent.getExecutionState() != ExecutionState.Executing);
		miCancelExecuteAction.setVisible(executionEvent.getExecutionState() == ExecutionState.Executing);
	}
}
