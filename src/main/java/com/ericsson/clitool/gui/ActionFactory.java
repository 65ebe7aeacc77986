/*
 * Builds, once and lazily, the Swing actions of the menus and tool bar and keeps them in a map by
 * their display name, so callers fetch them with getActionBy and the exact text. Keyboard
 * shortcuts live in a second map keyed by the action object and exist only for actions registered
 * with a non-zero key, always combined with Ctrl+Shift. Each listener looks up the frame, terminal
 * panel, CLIContext and UIPropertiesUtil when it fires, not when it is built. Script selection
 * ends in loadScript, which updates the status bar, the context, the preamble import and the
 * history list in turn.
 */
package com.ericsson.clitool.gui;

import com.ericsson.clitool.auto.AutoExecutor.SessionState;
import com.ericsson.clitool.auto.ScriptCommand;
import com.ericsson.clitool.auto.ScriptUtil;
import com.ericsson.clitool.util.CLIResourceHelper;
import com.ericsson.clitool.util.CLIToolUtils;
import com.sshtools.ui.swing.AppAction;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.Action;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;

/**
 * The named actions of the menu bar, the tool bar and the terminal's right-click menu. The action
 * names are the texts shown to the user.
 */
public class ActionFactory {
    public static final String SELECT_SCRIPT = "Select Script...";
    public static final String SELECT_LOG = "Select Log...";
    public static final String CLEAR_SCRIPT_HISTORY = "Clear Script History";
    public static final String EXIT = "Exit";
    public static final String CONNECT = "Connect...";
    public static final String EXECUTE = "Execute";
    public static final String SETTINGS = "Settings...";
    public static final String FONT = "Font...";
    public static final String HELP = "Help";
    public static final String ABOUT = "About";
    public static final String SELECT_ALL = "Select All";

    /**
     * The one modifier mask used by every shortcut here, e.g. VK_C becomes Ctrl+Shift+C.
     */
    private static final int CTRL_SHIFT = InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK;

    /**
     * Created on the first getInstance call; that method is synchronized, so two threads cannot
     * build two factories.
     */
    private static ActionFactory instance;

    /**
     * Keyed by display text; adding the same name twice would replace the earlier action.
     */
    private final Map<String, AppAction> actions = new HashMap<String, AppAction>();
    /**
     * Keyed by the action object that getActionBy hands out, so lookups must pass that same
     * object.
     */
    private final Map<Action, KeyStroke> accelerators = new HashMap<Action, KeyStroke>();

    public static synchronized ActionFactory getInstance() {
        if (instance == null) {
            instance = new ActionFactory();
        }
        return instance;
    }

    private ActionFactory() {
        add(SELECT_SCRIPT, 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The chooser starts from the current Script_file_dir; a null file, as on cancel,
                // leaves everything unchanged.
                File file = ScriptUtil.getSelectedFileFromFileChooser(frame(),
                        CLIContext.getInstance().getContextString("Script_file_dir"), false,
                        "Text file(.txt), cli file(.cli)", "txt", "cli");
                if (file != null) {
                    loadScript(file.getAbsolutePath());
                }
            }
        });
        add(SELECT_LOG, 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                File logFile = ScriptUtil.getSelectedFileFromFileChooser(frame(),
                        UIPropertiesUtil.getInstance().getLogFileDir(), true, "Log file(.log), text file(.txt)", "log", "txt");
                // A file that fails validation is ignored silently; a read-only one is refused
                // with a warning.
                if (CLIUIValidator.validFile(logFile)) {
                    if (!logFile.canWrite()) {
                        CLIToolUtils.showMessageDialog(null, "Selected file is read-only.", "Select Log File",
                                JOptionPane.WARNING_MESSAGE);
                    } else {
                        CLIToolUtils.showMessageDialog(null, "Load log file successful.", "Select Log File",
                                JOptionPane.INFORMATION_MESSAGE);
                        // Only the stored path changes here; SessionLogger reads it on connect, so
                        // the new log file is used from the next connection on.
                        UIPropertiesUtil.getInstance().setLogFileDir(logFile.getAbsolutePath());
                    }
                }
            }
        });
        add(CLEAR_SCRIPT_HISTORY, 0, new ActionListener() {
            // Relies on CLIContext having put HISTORY_LIST in at construction; the list is emptied
            // in place, not replaced.
            public void actionPerformed(ActionEvent e) {
                ((Collection<?>) CLIContext.getInstance().getContext("HISTORY_LIST")).clear();
            }
        });
        add(EXIT, 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Declining the confirmation leaves the window and session untouched.
                if (!CLIToolUtils.confirmWhenExiting(frame())) {
                    return;
                }
                UIPropertiesUtil props = UIPropertiesUtil.getInstance();
                // Location and size are stored before dispose so the next start reopens the window
                // where it was.
                props.setLocation(frame().getLocation());
                props.setSize(frame().getSize());
                props.store("CLI Tool settings");
                CLIConnect.getInstance().getVt1().disconnect(true, null);
                frame().dispose();
                // Ends the JVM, including any connection or font threads still running.
                System.exit(0);
            }
        });
        add(CONNECT, 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new SelectNEDialog(CLIConnect.getInstance(), "Connect", Dialog.ModalityType.APPLICATION_MODAL).onLoad(false);
            }
        });
        add(EXECUTE, 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String path = CLIContext.getInstance().getContextString("Script_file_dir");
                SessionState state = (SessionState) CLIContext.getInstance().getContext("Session_state");
                // The script path is checked before the session, so a missing script is reported
                // even when not connected.
                if (path == null || !CLIUIValidator.validFile(path)) {
                    CLIToolUtils.showMessageDialog(null, CLIToolUtils.buildInvaildFileErrorMsg(path), "Execute",
                            JOptionPane.ERROR_MESSAGE);
                } else if (state == null || !CLIToolUtils.isEnableInSessionState(state, SessionState.ReadyForCommand)) {
                    CLIToolUtils.showMessageDialog(null, "The session is not ready for commands, please connect and log in first.",
                            "Execute", JOptionPane.WARNING_MESSAGE);
                } else {
                    CLIConnect.getInstance().getAutoExecutor().initScriptExecution(path);
                }
            }
        });
        // This action has no constant; callers must look it up by the literal text "Cancel".
        add("Cancel", 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                CLIConnect.getInstance().getAutoExecutor().cancelExecution();
            }
        });
        add(SETTINGS, 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                new SettingsDialog(frame(), "Settings", Dialog.ModalityType.APPLICATION_MODAL).onLoad();
            }
        });
        add(FONT, 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                FontChooser chooser = new FontChooser(CLIConnect.getInstance());
                chooser.setLocationRelativeTo(frame());
                chooser.setVisible(true);
            }
        });
        // The help handler is itself the listener, so it receives the action event directly.
        add(HELP, 0, new CLIOnLineHelpHandler());
        add(ABOUT, 0, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                InstallationDataUtil data = InstallationDataUtil.getInstance();
                String text = "CLI Tool\n\nVersion: " + data.getProductVersion() + "\nRelease: " + data.getReleaseVersion()
                        + "\nProduct number: " + data.getProductNo() + "\n\nCopyright " + data.getBuildAnnual() + "\n"
                        + data.getWebsite();
                JOptionPane.showMessageDialog(frame(), text, "About CLI Tool", JOptionPane.INFORMATION_MESSAGE,
                        CLIResourceHelper.getInstance().getAboutImage());
            }
        });
        // From here on the key argument is non-zero, so these actions get Ctrl+Shift shortcuts,
        // e.g. Ctrl+Shift+A for select all.
        add(SELECT_ALL, KeyEvent.VK_A, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                panel().selectAll();
            }
        });
        add("Select All & Copy", KeyEvent.VK_X, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                panel().selectAll();
                panel().copy();
            }
        });
        add("Copy", KeyEvent.VK_C, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                panel().copy();
            }
        });
        add("Paste", KeyEvent.VK_V, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                panel().paste();
            }
        });
        add("Paste & Run", KeyEvent.VK_R, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                panel().paste();
                // The typed carriage return submits the pasted text as a command.
                panel().getEmulation().typeString("\r");
            }
        });
        add("Clear Screen", KeyEvent.VK_L, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Resets the terminal itself, not just the panel, so the screen state starts over.
                CLIConnect.getInstance().getVt1().reset();
            }
        });
    }

    /**
     * A ctrlShiftKey of 0 means no shortcut; any other value is a KeyEvent key code combined with
     * CTRL_SHIFT.
     */
    private void add(String name, int ctrlShiftKey, ActionListener listener) {
        AppAction action = new AppAction(name);
        action.addActionListener(listener);
        actions.put(name, action);
        if (ctrlShiftKey != 0) {
            accelerators.put(action, KeyStroke.getKeyStroke(ctrlShiftKey, CTRL_SHIFT));
        }
    }

    /**
     * Returns null for a name that was never added; names must match the display text exactly.
     */
    public Action getActionBy(String name) {
        return actions.get(name);
    }

    /** The key of a right-click menu action (Ctrl+Shift, so Ctrl+C and the like still go to the node). */
    public KeyStroke getAcceleratorBy(Action action) {
        // Null for actions added with key 0.
        return accelerators.get(action);
    }

    /** What CLIMenuBar's script history items do, for the script at path. */
    private static void loadScript(String path) {
        // Order matters: the status bar and Script_file_dir change before the preamble prompt, and
        // the history is updated last, only for a valid file.
        if (CLIUIValidator.validFile(path)) {
            CLIConnect.getInstance().updateScriptPath(path);
            CLIContext.getInstance().setContext("Script_file_dir", path);
            List<ScriptCommand> infos = ScriptUtil.getPreambleInfos(path);
            SessionState session = (SessionState) CLIContext.getInstance().getContext("Session_state");
            // The preamble settings are offered only before login and only when the script carries
            // any.
            if (session.ordinal() == SessionState.NotLoggedIn.ordinal() && !ScriptUtil.noPreambleInfos(infos)) {
                int choose = CLIToolUtils.showConfirmDialog(null, ScriptUtil.appendPreambleInfo(infos),
                        "Select Script File", JOptionPane.YES_NO_OPTION);
                // Settings are imported only on Yes; No keeps the current ones but still loads the
                // script.
                if (choose == JOptionPane.YES_OPTION) {
                    ScriptUtil.importSettings(infos);
                }
            }
            // Moves the path to the end of the history, dropping an earlier copy and, beyond five
            // entries, the oldest.
            CLIContext.getInstance().saveToHistoryList(path);
        } else {
            CLIToolUtils.showMessageDialog(null, CLIToolUtils.buildInvaildFileErrorMsg(path), "Select Script File",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Resolved on every call, so the application instance must exist by the time an action fires.
     */
    private static JFrame frame() {
        return CLIConnect.getInstance().getFrame();
    }

    private static CLITerminalPanel panel() {
        // Assumes the terminal's display is a CLITerminalPanel; the cast fails otherwise.
        return (CLITerminalPanel) CLIConnect.getInstance().getVt1().getDisplay();
    }
}
