/*
 * Starts the program and builds its main window. main parses the command line with Commons CLI,
 * loads the saved UI properties from the user's home directory, sets the look and feel, then
 * creates the window on the Swing event thread. The constructor publishes the instance, stores the
 * options in CLIContext, UIPropertiesUtil and pros, creates the terminal, registers the auto
 * executor and session logger as session listeners and the menu and tool bar as executor
 * listeners, then lays out and shows the frame. Fonts load on a background thread, guarded by this
 * object's monitor, and connections run on threads of their own through bindConnector.
 */
package com.ericsson.clitool.gui;

import com.ericsson.clitool.auto.AutoExecutorImpl;
import com.ericsson.clitool.auto.AutoUtil;
import com.ericsson.clitool.auto.ScriptUtil;
import com.ericsson.clitool.help.CLIScriptOutputStream;
import com.ericsson.clitool.help.CommandLineHelp;
import com.ericsson.clitool.util.CLIResourceHelper;
import com.ericsson.clitool.util.CLIToolUtils;
import com.sshtools.profile.URI;
import com.sshtools.terminal.vt.TelnetTransport;
import com.sshtools.virtualsession.VirtualSession;
import com.sshtools.virtualsession.VirtualSessionListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import no.dravivio.common.Logger;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.DefaultParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.ParseException;

/**
 * The program's start and its main window: menu bar, tool bar, terminal and a status bar with the
 * script path.
 */
public class CLIConnect {
    private static final Logger logger = Logger.getLogger();
    /**
     * Set as the first step of the constructor, so code reached during construction can already
     * call getInstance.
     */
    private static CLIConnect instance;

    private final JFrame frame = new JFrame("CLI Tool");
    /**
     * Holds the host from the command line; it is what the auto-connect option passes to
     * bindConnector.
     */
    private final Properties pros = new Properties();
    private final CLIVirtualTerminal vt1;
    private final AutoExecutorImpl autoExecutor;
    private final CLIToolStatusLabel statusLabel = new CLIToolStatusLabel("", 1.0);
    /**
     * Both font fields are written by the font loader thread and read by others, so every access
     * synchronizes on this object.
     */
    private boolean fontLoaded = false;
    private String[] monospacedFonts = new String[0];
    /**
     * Open only between a session's connected and disconnected events; null otherwise.
     */
    private OutputStream logOut;

    public static void main(String[] args) {
        CLIResourceHelper.init();
        final CommandLine cmd;
        try {
            cmd = new DefaultParser().parse(CommandLineHelp.options, args);
        } catch (ParseException e) {
            System.err.println(e.getMessage());
            new HelpFormatter().printHelp("clitool", CommandLineHelp.options);
            System.exit(1);
            return;
        }
        // With the help option the usage is printed and no window is created.
        if (cmd.hasOption(CommandLineHelp.HELP_OPT)) {
            new HelpFormatter().printHelp("clitool", CommandLineHelp.options);
            return;
        }
        UIPropertiesUtil.loadProperties(new File(System.getProperty("user.home"), ".clitool.properties"));
        try {
            // A failure here is only logged; the program continues with the default look and feel.
            UIManager.setLookAndFeel(InstallationDataUtil.getInstance().getLookAndFeel());
        } catch (Exception e) {
            logger.warn("Look and feel not set: " + e);
        }
        // Swing components must be built on the event dispatch thread, hence invokeLater.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                new CLIConnect(cmd);
            }
        });
    }

    private CLIConnect(CommandLine cmd) {
        instance = this;
        // Options are applied before updateScriptPath so that a scriptpath option already shows in
        // the status bar.
        applyOptions(cmd);
        frame.setIconImage(CLIResourceHelper.getInstance().getLogoImage());
        vt1 = new CLIVirtualTerminal();
        vt1.init(null);
        autoExecutor = new AutoExecutorImpl(vt1);
        // Both the auto executor and the session logger hear every session event of the terminal.
        vt1.addVirtualSessionListener(autoExecutor);
        vt1.addVirtualSessionListener(new SessionLogger());
        CLIMenuBar menuBar = new CLIMenuBar(this);
        CLIToolBar toolBar = new CLIToolBar();
        autoExecutor.addExecutorEventListener(menuBar);
        autoExecutor.addExecutorEventListener(toolBar);

        JPanel statusBar = new JPanel(new BorderLayout());
        statusBar.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        // Zero preferred width keeps a long script path from widening the window; the height is
        // one line of the label's font.
        statusLabel.setPreferredSize(new Dimension(0, statusLabel.getFontMetrics(statusLabel.getFont()).getHeight()));
        statusBar.add(statusLabel, BorderLayout.CENTER);
        updateScriptPath(CLIContext.getInstance().getContextString("Script_file_dir"));

        frame.setJMenuBar(menuBar);
        frame.getContentPane().add(toolBar, BorderLayout.NORTH);
        frame.getContentPane().add(vt1, BorderLayout.CENTER);
        frame.getContentPane().add(statusBar, BorderLayout.SOUTH);
        frame.setLocation(UIPropertiesUtil.getInstance().getLocation());
        frame.setSize(UIPropertiesUtil.getInstance().getSize());
        // Closing does nothing by itself so that the Exit action can ask first and save the window
        // state.
        frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
        frame.addWindowListener(new WindowAdapter() {
            @Override
            public void windowOpened(WindowEvent e) {
                // Fonts load only after the window is open, off the event thread, so the window
                // does not wait for the scan.
                new Thread(new Runnable() {
                    public void run() {
                        loadFonts();
                    }
                }, "Font loader").start();
            }

            @Override
            public void windowClosing(WindowEvent e) {
                // Routes the close button through the same Exit action as the menu.
                ActionFactory.getInstance().getActionBy(ActionFactory.EXIT)
                        .actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, ActionFactory.EXIT));
            }
        });
        frame.setVisible(true);
        // Auto-connect starts only once the frame is visible; without a host option pros is empty
        // and bindConnector shows an error instead.
        if (cmd.hasOption(CommandLineHelp.AUTO_CONN_OPT)) {
            bindConnector(pros);
        }
    }

    /** Stores the command line values where SelectNEDialog and ScriptUtil.importSettings keep them. */
    private void applyOptions(CommandLine cmd) {
        CLIContext context = CLIContext.getInstance();
        UIPropertiesUtil props = UIPropertiesUtil.getInstance();
        if (cmd.hasOption("host")) {
            // The trimmed host goes both into pros, for auto-connect, and into the shared context.
            pros.setProperty("host", cmd.getOptionValue("host").trim());
            context.setContext("host", cmd.getOptionValue("host").trim());
        }
        if (cmd.hasOption("user")) {
            props.setUser(cmd.getOptionValue("user"));
        } else if (props.getUser() == null) {
            props.setUser("");
        }
        if (cmd.hasOption(CommandLineHelp.ARG_NAME_PASSWORD)) {
            context.setContext("Password", cmd.getOptionValue(CommandLineHelp.ARG_NAME_PASSWORD));
        }
        if (cmd.hasOption(CommandLineHelp.ARG_NAME_VU_PASSWORD)) {
            context.setContext("viewuser_Password", cmd.getOptionValue(CommandLineHelp.ARG_NAME_VU_PASSWORD));
        }
        if (cmd.hasOption("scriptpath")) {
            // Stored as an absolute path, so a relative argument is resolved against the start
            // directory.
            context.setContext("Script_file_dir", new File(cmd.getOptionValue("scriptpath")).getAbsolutePath());
        }
        // the script runs once logged in (AutoExecutorImpl reads the flag); there must be a script to run
        if (cmd.hasOption(CommandLineHelp.AUTO_EXE_OPT) && ScriptUtil.isScriptFileAvailable()) {
            // The key's presence is the flag; its value is never looked at here.
            context.setContext("NA", "NA");
        }
    }

    private void loadFonts() {
        // The saved font name is the fallback, so a RuntimeException during the scan still leaves
        // a list of one font.
        String[] fonts = { UIPropertiesUtil.getInstance().getFontName() };
        try {
            fonts = CLIToolUtils.getAllMonospacedFonts();
        } catch (RuntimeException e) {
            logger.error("Loading the monospaced fonts failed", e);
        } finally {
            // The finally publishes the list and wakes any thread waiting on this object for
            // fontLoaded, whether the scan succeeded or not.
            synchronized (this) {
                monospacedFonts = fonts;
                fontLoaded = true;
                notifyAll();
            }
        }
    }

    public static CLIConnect getInstance() {
        return instance;
    }

    public JFrame getFrame() {
        return frame;
    }

    public CLIVirtualTerminal getVt1() {
        return vt1;
    }

    public Properties getPros() {
        return pros;
    }

    public AutoExecutorImpl getAutoExecutor() {
        return autoExecutor;
    }

    /**
     * Synchronized to see the values written by the font loader's finally block.
     */
    public synchronized boolean isFontLoaded() {
        return fontLoaded;
    }

    public synchronized String[] getMonospacedFonts() {
        return monospacedFonts;
    }

    public void updateScriptPath(String path) {
        // A null path shows empty text rather than the word null.
        statusLabel.setText(path == null ? "" : path);
        statusLabel.setToolTipText(path);
    }

    /** Ends the current session. */
    public void restartTerminal() {
        vt1.disconnect(true, null);
    }

    /** Connects the terminal to the "host" of pros on a thread of its own; a failure is shown, not thrown. */
    public void bindConnector(Properties properties) {
        final String host = properties.getProperty("host");
        // A null or blank host is rejected on the calling thread, before any connection thread
        // starts.
        if (host == null || host.trim().isEmpty()) {
            CLIToolUtils.showMessageDialog(null, "No NE (IP address) given.", "Connect", JOptionPane.ERROR_MESSAGE);
            return;
        }
        CLIContext.getInstance().setContext("host", host);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Blocking network work, hence its own thread named after the host.
                    URI uri = AutoUtil.getInstance().getProtocol(host);
                    vt1.connect(new TelnetTransport(uri));
                    // The node is remembered only after connect returned without an exception.
                    UIPropertiesUtil.getInstance().setNe(host);
                } catch (final Exception e) {
                    logger.error("Connecting to " + host + " failed", e);
                    // The dialog is posted to the event thread; the message falls back to toString
                    // when the exception has none.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            CLIToolUtils.showMessageDialog(null, "Could not connect to " + host + ": "
                                    + (e.getMessage() == null ? e.toString() : e.getMessage()),
                                    "Connect", JOptionPane.ERROR_MESSAGE);
                        }
                    });
                }
            }
        }, "Connecting to " + host).start();
    }

    /** Writes what the node sends to the chosen log file while connected. */
    private class SessionLogger implements VirtualSessionListener {
        /**
         * Opens the log only when a valid path is set and no stream is already open, so repeated
         * connected events do not open it twice.
         */
        public synchronized void connected(VirtualSession session) {
            String path = UIPropertiesUtil.getInstance().getLogFileDir();
            if (path != null && CLIUIValidator.validFile(path) && logOut == null) {
                try {
                    logOut = new CLIScriptOutputStream(new File(path).getAbsoluteFile(), true);
                } catch (IOException e) {
                    logger.error("Opening the log file " + path + " failed", e);
                }
            }
        }

        /**
         * The synchronized methods keep a write from racing the close in disconnected.
         */
        public synchronized void dataReceived(VirtualSession session, byte[] data, int len) {
            if (logOut != null) {
                try {
                    logOut.write(data, 0, len);
                } catch (IOException e) {
                    logger.error("Writing the log file failed", e);
                }
            }
        }

        public void dataSent(VirtualSession session, byte[] data, int len) {
        }

        public synchronized void disconnected(VirtualSession session, Throwable exception) {
            if (logOut != null) {
                try {
                    logOut.close();
                } catch (IOException e) {
                    logger.error("Closing the log file failed", e);
                }
                // Cleared so that the next connection opens the log file again.
                logOut = null;
            }
        }

        public void titleChanged(VirtualSession session, String title) {
        }
    }
}
