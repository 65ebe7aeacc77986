/*
 * Drives a CLI session on its own: it answers login and enable prompts, then feeds script commands
 * to the node one prompt at a time. Session callbacks arrive through connected, dataReceived and
 * disconnected. Each complete prompt seen by dataReceived goes to SessionStateProcess, which acts
 * on the current SessionState and moves to the next one. Script progress is tracked separately in
 * exeState, reported to registered listeners and printed in the terminal. connected must run
 * before any command is sent, because it captures the output stream that sendCommand and sendCtrl
 * write to, and the session state is mirrored into the shared CLIContext under "Session_state".
 */
package com.ericsson.clitool.auto;

import com.ericsson.clitool.gui.CLIContext;
import com.ericsson.clitool.gui.CLITerminalPanel;
import com.ericsson.clitool.gui.CLIVirtualTerminal;
import com.ericsson.clitool.gui.UIPropertiesUtil;
import com.sshtools.terminal.vt.VirtualTerminal;
import com.sshtools.virtualsession.VirtualSession;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import javax.swing.SwingUtilities;

import no.dravivio.common.Logger;

public class AutoExecutorImpl implements AutoExecutor {
	/**
	 * Position in the login and script state machine; every change goes through setSessionState so
	 * that the CLIContext copy stays in step.
	 */
	private SessionState sessionState = SessionState.StartedLogin;
	/**
	 * Script run state, kept apart from sessionState; Executing becomes Finished only at the end
	 * of a run with no recorded error, so FinishedWithError or Cancelled lasts until exitExecute
	 * reports it.
	 */
	private ExecutionState exeState = ExecutionState.Finished;
	private VirtualTerminal vt = null;
	/**
	 * Pending script commands; starting from an empty iterator makes every hasNext check false
	 * until a script or a pre-command list is loaded.
	 */
	private Iterator<ScriptCommand> scriptsIter = new ArrayList<ScriptCommand>()
			.iterator();
	/**
	 * Counts enable password prompts answered since the last connect; three or more means the
	 * enable is reported as failed.
	 */
	private int enableTryCount = 0;
	private UIPropertiesUtil uiProp = UIPropertiesUtil
			.getInstance();
	/**
	 * Null until connected captures the terminal's transmit stream; sendCtrl refuses to write
	 * before then.
	 */
	private OutputStream requestOut = null;
	/**
	 * Set by a TIMEOUT meta command so that refreshTimeout leaves that value alone until
	 * releaseTimeout clears it.
	 */
	private boolean isMetaTimeoutOn = false;
	/**
	 * Seconds allowed between consecutive script commands; sendScriptCommand compares it in
	 * milliseconds.
	 */
	private int timeout = 60;
	private int runningCmdCount = 0;
	private static final Byte CARRIAGE_RETURN = (byte) '\r';
	/**
	 * True when a DELAY meta command has just slept, so the next normal command skips the default
	 * delay once.
	 */
	private boolean isMetaDelayUsed = false;
	/**
	 * Time the last script command was sent; zero means none yet, which lets the first command
	 * through without a timeout check.
	 */
	private long lastScriptCmdTimeInMS = 0;
	private static final Logger logger = Logger.getLogger();
	private List<ExecutorEventListener> executionListener = new ArrayList<ExecutorEventListener>();

	public AutoExecutorImpl(VirtualTerminal _vt) {
		vt = _vt;
		// Publishes the initial StartedLogin state so that readers of the context see a value
		// before any prompt arrives.
		CLIContext.getInstance().setContext("Session_state", sessionState);
	}

	/**
	 * <b>[Implemented method]</b> Called when the session has connected.
	 * <p>
	 * 
	 * @param session
	 *            the <code>VirtualSession</code> instance
	 */
	@Override
	public void connected(VirtualSession session) {
		CLIVirtualTerminal CLIvt = (CLIVirtualTerminal) vt;
		// The cast requires a CLIVirtualTerminal, and every later command and control character is
		// written to the stream taken here.
		requestOut = CLIvt.getTx().getOut();
		// Gives each new connection a fresh budget of enable attempts.
		enableTryCount = 0;

		// Polls once a second on its own thread until the session or its transport reports
		// disconnected, then marks the session NotLoggedIn; an interrupt is only logged and
		// polling goes on.
		Thread connectCheckThread = new Thread(new Runnable() {
			private static final int loopWaitTime = 1000;

			@Override
			public void run() {

				while (true) {
					try {
						Thread.sleep(loopWaitTime);
					} catch (InterruptedException e) {
						logger.debug(e);
					}

					if (!(session.isConnected() && session
							.getTransport().isConnected()))
						break;
				}

				setSessionState(SessionState.NotLoggedIn);
			}
		});
		connectCheckThread.start();
	}

	/**
	 * <b>[Implemented method]</b> Data has been received from the session
	 * <p>
	 * 
	 * @param session
	 *            the <code>VirtualSession</code> instance
	 * @param data
	 *            the data received
	 * @param len
	 *            the number of bytes
	 */
	@Override
	public void dataReceived(VirtualSession session, byte[] data, int len) {
		// Decodes only the len bytes received in this call, using the platform default charset.
		String rec = new String(data, 0, len);

		// Only a complete password or command prompt advances the state machine; other output is
		// checked just for a busy or single-session notice, which ends the connection.
		if (isReadCompleted(rec)) {
			SessionStateProcess(rec, sessionState);
		} else if (isOnlyOneSessionInformed(rec)) {
			vt.disconnect(true, new Exception("Only one session allowed"));
		}
	}

	/**
	 * <b>[Implemented method]</b> Data has been sent from the session
	 * <p>
	 * 
	 * @param session
	 *            the <code>VirtualSession</code> instance
	 * @param data
	 *            the data sent
	 * @param len
	 *            the number of bytes
	 */
	@Override
	public void dataSent(VirtualSession session, byte[] data, int len) {
	}

	/**
	 * <b>[Implemented method]</b> Session disconnected
	 * <p>
	 * 
	 * @param session
	 *            the <code>VirtualSession</code> instance
	 * @param exception
	 *            a possible exception that caused the disconnection
	 */
	@Override
	public void disconnected(VirtualSession session, Throwable exception) {
		setSessionState(SessionState.NotLoggedIn);
	}

	/**
	 * <b>[Implemented method]</b> Title changed
	 * <p>
	 * 
	 * @param session
	 *            the <code>VirtualSession</code> instance
	 * @param title
	 *            the title
	 */
	@Override
	public void titleChanged(VirtualSession session, String title) {
	}

	@Override
	public void initScriptExecution(String _scripts) {
		setSessionState(SessionState.StartDoingFile);
		initScriptsIter(_scripts);
		// With commands loaded, the state becomes DoingFile and listeners are told the run is
		// Executing; an empty script returns straight to ReadyForCommand and leaves exeState
		// unchanged.
		if (scriptsIter.hasNext()) {
			setSessionState(SessionState.DoingFile);
			showMsgLn("Script file execution started",
					DisplayType.GreetingMessage);
			exeState = ExecutionState.Executing;
			fireExecutorEvent();
		} else {
			showMsgLn("Script file does not have any executable command",
					DisplayType.GreetingMessage);
			setSessionState(SessionState.ReadyForCommand);
		}
		// Sent after the state is updated, so any response it brings back is handled by
		// SessionStateProcess under the new state.
		sendCtrl('C');
	}

	/**
	 * decide whether vt read has completed
	 * 
	 * @param data
	 *            the received data
	 * @return boolean value
	 */
	@Override
	public boolean isReadCompleted(String data) {
		return AutoUtil.isResponseComplete(data,
				PromptType.PasswordOrCommand);
	}
	
	/**
	 * Synchronized, and called both from the connection watcher thread and from session callbacks.
	 * On entering ReadyForCommand while the context key "NA" holds "NA", it clears that flag,
	 * loads the script named by "Script_file_dir" and moves on to StartDoingFile; the nested call
	 * does not come back into this branch because its state differs.
	 */
	@Override
	public synchronized void setSessionState(SessionState state) {
		sessionState = state;
		CLIContext.getInstance().setContext("Session_state", state);
		switch (state) {
		case ReadyForCommand:
			if ("NA".equals(CLIContext.getInstance().getContext("NA"))) {
				CLIContext.getInstance().setContext("NA", "");
				Object scriptFileDir = CLIContext.getInstance().getContext(
						"Script_file_dir");
				initScriptsIter((String) scriptFileDir);
				setSessionState(SessionState.StartDoingFile);
				if (scriptsIter.hasNext()) {
					showMsgLn("Script file execution started",
							DisplayType.GreetingMessage);
				}
			}

			break;
		default:
			break;
		}

	}

	public int getRunningCmdCount() {
		return runningCmdCount;
	}

	/**
	 * Replaces any pending commands; once enable completes, the SentEnable step starts script
	 * execution if this list still has entries.
	 */
	@Override
	public void setPreCmds(List _cmdList) {
		scriptsIter = _cmdList.iterator();
	}

	@Override
	public void sendCtrl(char c) {
		// Maps 'A'..'Z' to the ASCII control codes 1..26, so 'C' writes 3 and 'Z' writes 26; any
		// other character, or a call before connected, raises IllegalStateException.
		if (c >= 'A' && c <= 'Z') {
			if (requestOut == null) {
				throw new IllegalStateException("Illegal request!");
			}

			try {
				requestOut.write((c - 'A') + 1);
				requestOut.flush();
			} catch (IOException e) {
				log.error(e);
			}

		} else {
			throw new IllegalStateException("Wrong ctrl character!");
		}
	}
	
	/**
	 * Clears the pending commands first so nothing more is sent, then reports the timeout through
	 * exitExecute.
	 */
	private void fireExecutionTimeout() {
		resetScripts();
		exeState = ExecutionState.Timeout;
		exitExecute();
	}

	private void showMsgLn(String _msg, DisplayType _dt) {
		showMsg(AutoUtil.DEFAULT_EOL + _msg + AutoUtil.DEFAULT_EOL, _dt);
	}

	private boolean isErrorFound(String data) {
		return AutoUtil.checkResponse(data).getPromptType() == PromptType.Error;
	}

	private void failedEnable() {
		showMsgLn("Enable Failed", DisplayType.ErrorMessage);
		sendCtrl('C');
	}

	/**
	 * The state is set before sending, so a repeated password prompt resends the password from
	 * WaitForLocalPwdPrompt.
	 */
	private void sendLocalLoginPwd() {
		setSessionState(SessionState.WaitForLocalPwdPrompt);
		sendCommand(CLIContext.getInstance().getContextString("viewuser_Password"));
	}

	/**
	 * An empty configured user name cannot answer a centralized login prompt, so the session is
	 * disconnected and marked NotLoggedIn instead.
	 */
	private void sendCentralizedUsername() {
		String userName = UIPropertiesUtil
				.getInstance().getUser();
		if (userName.isEmpty()) {
			showMsgLn(
					"Login failed, please input a non-empty user name because this node is using centralized login",
					DisplayType.ErrorMessage);
			vt.disconnect(true, null);
			setSessionState(SessionState.NotLoggedIn);
		} else {
			sendCommand(userName);
			setSessionState(SessionState.StartedCenUserLogin);
		}
	}

	private void sendCentralizedLoginPwd() {
		setSessionState(SessionState.WaitForCenUserPwdPrompt);
		sendCommand(CLIContext.getInstance()
				.getContextString("Password"));
	}

	/**
	 * Uses the same context "Password" value that centralized login sends.
	 */
	private void sendEnablePwd() {
		sendCommand(CLIContext.getInstance()
				.getContextString("Password"));
	}

	private void loginGreeting() {
		showMsgLn("Login Successfully", DisplayType.GreetingMessage);
	}

	private void enableGreeting() {
		showMsgLn("Enable Successfully", DisplayType.GreetingMessage);
		sendCtrl('C');
	}

	private void showMsg(String _msg, DisplayType _dt) {
		
		String out =  AutoUtil.getDisplayString(_msg,_dt);
		vt.getEmulation().writeString(out);
	}

	private void resetScripts() {
		scriptsIter = new ArrayList<ScriptCommand>().iterator();
	}

	/**
	 * Re-reads the configured timeout unless a TIMEOUT meta command has locked it; a value that is
	 * not all digits keeps the current timeout.
	 */
	private void refreshTimeout() {
		String to = UIPropertiesUtil.getInstance().getTimeout();
		if (!isMetaTimeoutOn && to.matches("\\d+")) {
			timeout = Integer.valueOf(to);
		}
	}

	/**
	 * The parameter must be a decimal number, since Integer.valueOf throws NumberFormatException
	 * otherwise.
	 */
	private void lockTimeout(String _to) {
		isMetaTimeoutOn = true;
		timeout = Integer.valueOf(_to);
	}

	/**
	 * Also zeroes the inter-command clock, so the next run does not start from an old timestamp.
	 */
	private void releaseTimeout() {
		lastScriptCmdTimeInMS = 0;
		isMetaTimeoutOn = false;
		refreshTimeout();
	}

	/**
	 * Ends a run: it restores the prompt pattern an EXPECT meta command may have changed, prints
	 * the outcome for the final exeState, tells listeners the executor is NoRunning, re-enables
	 * terminal input and drops any locked timeout.
	 */
	private void exitExecute() {
		AutoUtil.restoreDefaultPrompt();
		switch (exeState) {
		case Finished:
			showMsgLn("Script file execution finished",
					DisplayType.GreetingMessage);
			break;
		case FinishedWithError:
			showMsgLn("Script file execution finished with error(s)",
					DisplayType.ErrorMessage);
			break;
		case AbortedByError:
			showMsgLn("Script file execution aborted due to error found",
					DisplayType.ErrorMessage);
			break;
		case Timeout:
			showMsgLn("Script file execution aborted due to timeout",
					DisplayType.ErrorMessage);
			break;
		case Cancelled:
			showMsgLn("Script file execution is cancelled",
					DisplayType.ErrorMessage);
			break;
		default:
			break;
		}
		exeState = ExecutionState.NoRunning;
		fireExecutorEvent();
		setUserAccess(true);
		releaseTimeout();
		sendCtrl('C');
	}

	private boolean isPasswordPrompted(String data) {
		return AutoUtil.isResponseComplete(data,
				PromptType.Password);
	}

	private boolean isCentralizedUserPrompted(String data) {
		return AutoUtil.isResponseComplete(data,
				PromptType.CentralizedUser);
	}

	/**
	 * Matches busy or single-session notices anywhere in the received text.
	 */
	private boolean isOnlyOneSessionInformed(String data) {
		return data.contains("CLI master busy")
				|| data.contains("Only one session allowed")
				|| data.contains("Please try again later") ? true : false;
	}

	private boolean isCommandPrompted(String data) {
		return AutoUtil.isResponseComplete(data,
				PromptType.Command);
	}

	@Override
	public void sendCommand(String cmd) {
		byte[] cmdData = initCommand(cmd);
		try {
			requestOut.write(cmdData, 0, cmdData.length);
			requestOut.flush();
		} catch (IOException e1) {
			log.error(e1);
		}
	}

	private void sendScriptCommand(String cmd) {
		refreshTimeout();
		// Example with timeout 60: a command due 61000 ms after the previous one exceeds 60000 ms,
		// so the run ends with Timeout and the command is not sent.
		if (lastScriptCmdTimeInMS == 0L
				|| Calendar.getInstance().getTimeInMillis()
						- lastScriptCmdTimeInMS <= timeout * 1000L) {
			sendCommand(cmd);
			lastScriptCmdTimeInMS = Calendar.getInstance()
					.getTimeInMillis();
		} else {
			fireExecutionTimeout();
		}
	}
	
	/**
	 * Trims the command and appends a carriage return, so " show ver " is sent as "show ver\r"; a
	 * null command, or one ending in "?", gives a single carriage return only.
	 */
	private byte[] initCommand(String cmd) {
		byte[] commandData =  { CARRIAGE_RETURN };
		if (cmd != null) {
			String trimmedCmd = cmd.trim();
			if (!trimmedCmd.endsWith("?")) {
				byte[] copiedByteArray = Arrays.copyOf(
						trimmedCmd.getBytes(),
						trimmedCmd.getBytes().length + 1);
				copiedByteArray[trimmedCmd.getBytes().length] = CARRIAGE_RETURN;
				commandData = copiedByteArray;
			}
		}
		return commandData;
	}

	private void initScriptsIter(String _scripts) {
		List<ScriptCommand> commands = ScriptUtil
				.getRunnableCmds(_scripts);
		scriptsIter = commands.iterator();
	}

	/**
	 * Called with complete prompts from dataReceived, or with empty text from cancelExecution.
	 * Login goes from NotLoggedIn or StartedLogin to WaitForLocalPwdPrompt or StartedCenUserLogin,
	 * and a command prompt then leads to SentEnable or ReadyForCommand; in the script states, one
	 * command is sent for each prompt received.
	 */
	private void SessionStateProcess(String recData, SessionState state) {
		switch (state) {
		case ReadyForCommand:
			if (isPasswordPrompted(recData)) {
			}
			break;
		case NotLoggedIn:
		case StartedLogin:
			if (isPasswordPrompted(recData)) {
				sendLocalLoginPwd();
			} else if (isCentralizedUserPrompted(recData)) {
				sendCentralizedUsername();
			} 
			break;
		case WaitForLocalPwdPrompt:
			if (isPasswordPrompted(recData)) {
				sendLocalLoginPwd();
			} else if (isCommandPrompted(recData)) {
				loginGreeting();
				String pwd = (String) CLIContext.getInstance()
						.getContext("Password");
				// Enable is tried only when a non-blank password is stored: control_user gets a
				// plain "enable", and any other user gets "enable user <name>".
				if (pwd != null && pwd.trim().length() > 0) {
					setSessionState(SessionState.SentEnable);					
					if(UIPropertiesUtil.getInstance().getUser().equals("control_user")){
						sendCommand("enable");
					}else{
						sendCommand("enable user "
								+ UIPropertiesUtil.getInstance().getUser());

					}
				} else {
					setSessionState(SessionState.ReadyForCommand);
					sendCtrl('C');
				}
			}
			break;
		case StartedCenUserLogin:
			if (isPasswordPrompted(recData)) {
				sendCentralizedLoginPwd();
			}
			break;
		case WaitForCenUserPwdPrompt:
			if (isPasswordPrompted(recData)) {
				sendCentralizedLoginPwd();
			} else if (isCommandPrompted(recData)) {
				loginGreeting();
				sendCtrl('C');
				setSessionState(SessionState.ReadyForCommand);
			}
			break;
		case SentEnable:
			// Each password prompt here is answered and counted; a command prompt after the first
			// or second answer means success, but after a third answer the enable is reported as
			// failed.
			if (isPasswordPrompted(recData)) {
				sendEnablePwd();
				enableTryCount++;
			} else if (isErrorFound(recData)) {

				failedEnable();
				sendCtrl('C');
				setSessionState(SessionState.ReadyForCommand);
			} else if (isCommandPrompted(recData)) {
				if (enableTryCount < 3) {
					enableGreeting();
				} else {
					failedEnable();
					sendCtrl('C');
				}

				setSessionState(SessionState.ReadyForCommand);
				// Commands supplied through setPreCmds start running once enable has finished.
				if (scriptsIter.hasNext())
					setSessionState(SessionState.StartDoingFile);
			}
			break;
		case StartDoingFile:
		case DoingFile:
			// Terminal input stays disabled while a script runs, and exitExecute turns it back on.
			setUserAccess(false);
			if (isPasswordPrompted(recData)) {
				// password prompts are ignored while a script is running
			} else if (exeState == ExecutionState.Cancelling) {
				resetScripts();
				exeState = ExecutionState.Cancelled;
				showMsgLn("Script file execution is cancelling...",
						DisplayType.ErrorMessage);
				sendCtrl('C');
			} else if (isErrorFound(recData)) {
				// With stop-on-error the run ends as AbortedByError; otherwise the error is
				// recorded as FinishedWithError and the next command is sent.
				if (uiProp
						.isStopOnErrorEnabled()) {
					resetScripts();
					setSessionState(SessionState.ReadyForCommand);
					exeState = ExecutionState.AbortedByError;
					exitExecute();
				} else {
					exeState = ExecutionState.FinishedWithError;
					if (scriptsIter.hasNext())
						doNextCommand();
					else {
						exitExecute();
					}
				}
			} else if (isCommandPrompted(recData)) {
				if (scriptsIter.hasNext()) {
					doNextCommand();
				} else {
					setSessionState(SessionState.ReadyForCommand);
					// Only a run with no recorded error and no cancellation is promoted to
					// Finished here.
					if (exeState == ExecutionState.Executing) {
						exeState = ExecutionState.Finished;
					}
					exitExecute();
					sendCtrl('C');
				}
			} else {
				sendCtrl('C');
			}
			break;
		}
	}

	/**
	 * Posts the change with invokeLater so that the panel is touched only on the Swing event
	 * thread.
	 */
	private void setUserAccess(final boolean access) {
		CLIVirtualTerminal cliVT = (CLIVirtualTerminal) vt;
		final CLITerminalPanel cliTerminalP = (CLITerminalPanel) cliVT
				.getDisplay();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				cliTerminalP.setEnabled(access);
			}
		});
	}

	/**
	 * Walks the iterator until one normal command is sent. TIMEOUT and EXPECT are applied and the
	 * walk continues, DELAY sleeps and continues, TOP_LEVEL sends Ctrl-Z and stops, and any other
	 * meta type sends Ctrl-C and stops. The configured script delay must parse as an integer, and
	 * it is waited before each normal command unless a DELAY has just slept.
	 */
	private void doNextCommand() {
		int defaultDelay = Integer
				.parseInt(UIPropertiesUtil.getInstance()
						.getScriptDelay());

		// meta commands are handled in place until a normal command is sent
		while (scriptsIter.hasNext()) {
			ScriptCommand cmd = scriptsIter.next();
			if (cmd.getCommandType() == ScriptCommand.CommandType.NormalCommand) {
				if (!isMetaDelayUsed) {
					try {
						Thread.sleep(defaultDelay);
					} catch (InterruptedException e) {
						logger.error(e);
					}
				} else {
					setMetaDelayUsed(false);
				}
				// A normal command carries its text in the first parameter, while meta commands
				// read their value from the second.
				sendScriptCommand(cmd.getParams()[0]);
				break;
			}
			if (cmd.getCommandType() == ScriptCommand.CommandType.MetaCommand) {
				switch (cmd.getMetaCmdType()) {
				case TOP_LEVEL:
					sendCtrl('Z');
					return;
				default:
					sendCtrl('C');
					return;
				case TIMEOUT:
					lockTimeout(cmd.getParams()[1]);
					continue;
				case EXPECT:
					AutoUtil.resetPrompt(cmd.getParams()[1]);
					continue;
				case DELAY:
					int delay = 0;
					try {
						// The flag is set before parsing, so a non-numeric delay is only logged,
						// yet the next command still skips the default delay.
						setMetaDelayUsed(true);
						delay = Integer.valueOf(cmd.getParams()[1])
								.intValue();
						Thread.sleep(delay);
					} catch (NumberFormatException e) {
						logger.error(e);
					} catch (InterruptedException e) {
						logger.error(e);
					}
				}
			}
		}
	}

	private void setMetaDelayUsed(boolean used) {
		isMetaDelayUsed = used;
	}

	/**
	 * The state is read back from CLIContext, where setSessionState keeps it, and processed at
	 * once, so a running script handles the cancel in the Cancelling branch.
	 */
	@Override
	public void cancelExecution() {
		exeState = ExecutionState.Cancelling;
		SessionStateProcess("", (SessionState) CLIContext
				.getInstance().getContext("Session_state"));
	}

	@Override
	public void addExecutorEventListener(ExecutorEventListener listener) {
		executionListener.add(listener);
	}

	@Override
	public void removeExecutorEventListener(ExecutorEventListener listener) {
		executionListener.remove(listener);
	}

	/**
	 * Calls each listener in turn on the caller's thread with the current exeState.
	 */
	private void fireExecutorEvent() {
		ExecutionEvent event = new ExecutionEvent(exeState);
		for (ExecutorEventListener listener : executionListener) {
			listener.processExecutionEvent(event);
		}
	}
}
