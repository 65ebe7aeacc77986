/*
 * Defines what an executor must offer: it receives virtual session events, has session, execution,
 * prompt and display states as nested enums, runs scripts or single commands, and reports to
 * registered ExecutorEventListener objects.
 */
package com.ericsson.clitool.auto;

import com.sshtools.virtualsession.VirtualSessionListener;

import java.util.List;

import org.apache.log4j.Logger;

public interface AutoExecutor extends VirtualSessionListener {
	/**
	 * Interface fields are implicitly public, static and final, so every implementation shares
	 * this single root logger.
	 */
	static final Logger log = Logger.getRootLogger();

	public enum SessionState {
		NotLoggedIn, StartedLogin, StartedCenUserLogin, WaitForCenUserPwdPrompt, LoginOK, WaitForLocalPwdPrompt, SentEnable, ReadyForCommand, StartDoingFile, DoingFile
	}

	public enum ExecutionState {
		Finished, Executing, Timeout, ErrorCommand, ConnectionLost, UnkownFailed, FinishedWithError, Cancelling, Cancelled, AbortedByError, NoRunning
	}

	public enum PromptType {
		Password, Command, PasswordOrCommand, Error, WrongPassword, CentralizedUser
	}

	public enum DisplayType {
		GreetingMessage, SystemInfo, StateMessage, NormalResponse, Command, ErrorMessage
	}

	public boolean isReadCompleted(String data);

	public void initScriptExecution(String _scripts);

	public void cancelExecution();

	/**
	 * Takes a raw List, so element types are not checked at compile time.
	 */
	public void setPreCmds(List _cmdList);

	public void sendCtrl(char ctrl);

	public void setSessionState(SessionState state);

	public void sendCommand(String cmd);

	public void addExecutorEventListener(ExecutorEventListener listener);

	public void removeExecutorEventListener(ExecutorEventListener listener);

}
