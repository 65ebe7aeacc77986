/*
 * Builds the main toolbar from shared application actions and keeps two parts of it in step with
 * outside state. Each button wraps an action fetched from the action factory, so clicking it runs
 * that action. initUI gives each button an icon with its text centred below, then adds the buttons
 * in four groups split by separators. The connect button listens to the session from CLIConnect
 * and switches its label between connecting and reconnecting. As an executor listener, the toolbar
 * swaps the execute and cancel buttons while a script runs.
 */
package com.ericsson.clitool.gui;

import com.ericsson.clitool.auto.AutoExecutor.ExecutionState;
import com.ericsson.clitool.auto.ExecutionEvent;
import com.ericsson.clitool.auto.ExecutorEventListener;
import com.ericsson.clitool.util.CLIResourceHelper;
import com.sshtools.ui.swing.ActionButton;
import com.sshtools.ui.swing.AppAction;
import com.sshtools.virtualsession.VirtualSession;
import com.sshtools.virtualsession.VirtualSessionListener;

import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JToolBar;

public class CLIToolBar extends JToolBar implements ExecutorEventListener {
	private static final long serialVersionUID = 8173574167721414110L;

        private ActionFactory actionFactory = ActionFactory.getInstance();

        /**
         * These initialisers rely on actionFactory being declared above them, so it is set before
         * they run. Each cast fails with a ClassCastException, stopping construction, if the
         * factory's action for that key is not an AppAction.
         */
        private ActionButton selectScriptBtn = new ActionButton((AppAction) actionFactory.getActionBy(ActionFactory.SELECT_SCRIPT));
	private ActionButton selectLogBtn = new ActionButton((AppAction) actionFactory.getActionBy(ActionFactory.SELECT_LOG));
	private ConnectBtn connectBtn = new ConnectBtn((AppAction) actionFactory.getActionBy(ActionFactory.CONNECT));
	private ActionButton executeBtn = new ActionButton((AppAction) actionFactory.getActionBy(ActionFactory.EXECUTE));
	private ActionButton settingsBtn = new ActionButton((AppAction) actionFactory.getActionBy(ActionFactory.SETTINGS));
	private ActionButton fontBtn = new ActionButton((AppAction) actionFactory.getActionBy(ActionFactory.FONT));
	private ActionButton helpBtn = new ActionButton((AppAction) actionFactory.getActionBy(ActionFactory.HELP));
	private ActionButton aboutBtn = new ActionButton((AppAction) actionFactory.getActionBy(ActionFactory.ABOUT));
	private ActionButton cancelExecuteBtn = new ActionButton((AppAction) actionFactory.getActionBy("Cancel"));

	public CLIToolBar() {
		initUI();
	}

	private void initUI() {
		CLIResourceHelper cliResInstance = CLIResourceHelper.getInstance();

		setBtnIconAndText(selectScriptBtn, cliResInstance.getScriptIcon());
		setBtnIconAndText(selectLogBtn, cliResInstance.getLogIcon());
		setBtnIconAndText(connectBtn, cliResInstance.getReconnectIcon());
		setBtnIconAndText(executeBtn, cliResInstance.getExecuteIcon());
		setBtnIconAndText(cancelExecuteBtn, cliResInstance.getCancelExecuteIcon());
		setBtnIconAndText(settingsBtn, cliResInstance.getSettingsIcon());
		setBtnIconAndText(fontBtn, cliResInstance.getFontIcon());
		setBtnIconAndText(helpBtn, cliResInstance.getHelpIcon());
		setBtnIconAndText(aboutBtn, cliResInstance.getAboutIcon());

		add(selectScriptBtn);
		add(selectLogBtn);
		addSeparator();
		add(connectBtn);
		add(executeBtn);
		add(cancelExecuteBtn);
		addSeparator();
		add(settingsBtn);
		add(fontBtn);
		addSeparator();
		add(helpBtn);
		add(aboutBtn);

		// Cancel stays hidden until processExecutionEvent reports the Executing state; from then
		// on that method keeps exactly one of execute and cancel visible.
		cancelExecuteBtn.setVisible(false);	
		// Registering here ties the connect button's label to the session from getVt1. The label
		// keeps the action's own text until the first connected or disconnected callback arrives.
		CLIConnect.getInstance().getVt1().addVirtualSessionListener(connectBtn);
	}

	public ConnectBtn getConnectBtn() {
		return connectBtn;
	}

	/**
	 * Only the icon and layout are set here, because the text comes from the button's action; the
	 * positions place that text centred under the icon.
	 */
	private void setBtnIconAndText(JButton btn, Icon icon) {
		btn.setIcon(icon);
		btn.setVerticalTextPosition(JLabel.BOTTOM);
		btn.setHorizontalTextPosition(JLabel.CENTER);
	}

	/**
	 * Only the connect and disconnect callbacks change the label; the title and data callbacks are
	 * left empty.
	 */
	public class ConnectBtn extends ActionButton implements VirtualSessionListener {
		private static final long serialVersionUID = 3472070710221374033L;

		public ConnectBtn(AppAction action) {
			super(action);
		}

		public void titleChanged(VirtualSession session, String title) {

		}

		public void connected(VirtualSession session) {
			setText("Reconnect...");
		}

		public void disconnected(VirtualSession session, Throwable exception) {
			setText("Connect...");
		}

		public void dataSent(VirtualSession session, byte[] data, int len) {

		}

		public void dataReceived(VirtualSession session, byte[] data, int len) {
		}
	}

	@Override
	public void processExecutionEvent(ExecutionEvent executionEvent) {
		// Both visibilities come from the same state test. An Executing event shows cancel and
		// hides execute, and any other state does the reverse.
		executeBtn.setVisible(executionEvent.getExecutionState() != ExecutionState.Executing);
		cancelExecuteBtn.setVisible(executionEvent.getExecutionState() == ExecutionState.Executing);
	}
}
