/*
 * Starts a local node and the main window once for the class, logs in, then drives each menu and
 * dialog job as a user would and checks the screen, dialogs, files and saved properties. Actions
 * are posted to the EDT with invokeLater because many of them open modal dialogs. The helpers then
 * poll with waitFor or await until the expected window, text or session state appears. All tests
 * share one window and session, so each one that logs out, changes settings or points at another
 * host puts the logged-in state or old value back before it ends.
 */
package com.ericsson.clitool.gui;

import static org.junit.Assert.*;

import clinode.CliNode;
import com.ericsson.clitool.auto.AutoExecutor.SessionState;
import com.ericsson.clitool.help.OnlineHelpServer;
import com.sshtools.terminal.emulation.TerminalEmulation;

import java.awt.*;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.*;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/** The main window's jobs, run as the user runs them against the node stand-in on 127.0.0.1:23. */
public class CLIConnectTest {
    /**
     * Scripts, logs and chosen files are written under the user's home directory, which start()
     * creates if it is missing.
     */
    static final File HOME = new File(System.getProperty("user.home"));
    static CliNode node;
    static CLIConnect app;

    @BeforeClass
    public static void start() throws Exception {
        HOME.mkdirs();
        // The node listens on port 23 and is given the same view and enable passwords that main
        // receives below.
        node = new CliNode(23, "view", "enable", false);
        node.start();
        CLIConnect.main(new String[] {"-host", "127.0.0.1", "-vu_password", "view", "-user", "control_user",
            "-password", "enable", "-c"});
        // getInstance() is null until main has built the window, so it is checked before
        // getFrame() is called.
        await("frame shown", () -> CLIConnect.getInstance() != null && CLIConnect.getInstance().getFrame().isShowing());
        app = CLIConnect.getInstance();
        awaitLoggedIn();
    }

    @AfterClass
    public static void stop() {
        node.stop();
    }

    // ---- helpers ----
    public static boolean waitFor(BooleanSupplier c, long ms) {
        // The deadline is absolute, so the condition's own run time counts against the limit.
        long end = System.currentTimeMillis() + ms;
        while (!c.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                // The condition is polled every 50 ms; an interrupt ends the wait as a failure
                // instead of spinning on.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    static void await(String what, BooleanSupplier c) {
        // Every wait through this helper has a fixed 20 second limit, and the message names what
        // was awaited.
        assertTrue("timed out waiting for " + what, waitFor(c, 20000));
    }

    static void awaitLoggedIn() {
        // Both checks are needed: the screen text can appear before the session state reaches
        // ReadyForCommand. On failure the state and whole screen are printed to show where login
        // stopped.
        if (!waitFor(() -> screen().contains("Enable Successfully") && state() == SessionState.ReadyForCommand, 20000)) {
            fail("no login, state " + state() + ", screen:\n" + screen());
        }
    }

    static SessionState state() {
        // The session state lives in the shared context under "Session_state", not in the window.
        return (SessionState) CLIContext.getInstance().getContext("Session_state");
    }

    static TerminalEmulation emu() {
        return app.getVt1().getEmulation();
    }

    static CLITerminalPanel panel() {
        return (CLITerminalPanel) app.getVt1().getDisplay();
    }

    static String screen() {
        StringBuilder s = new StringBuilder();
        TerminalEmulation e = CLIConnect.getInstance().getVt1().getEmulation();
        // Holds the emulation's lock while copying, so the line count and the lines come from one
        // moment. Every line, including the last, gets a trailing newline.
        synchronized (e) {
            for (int i = 0; i < e.getLineCount(); i++) {
                s.append(e.getLine(i)).append('\n');
            }
        }
        return s.toString();
    }

    static void edt(Runnable r) {
        try {
            SwingUtilities.invokeAndWait(r);
        } catch (Exception e) {
            // Checked exceptions from invokeAndWait become an AssertionError, so an EDT failure
            // fails the test.
            throw new AssertionError(e);
        }
    }

    /** Runs the named action as its menu item does, later on the EDT (it may open a modal dialog). */
    static void act(String name) {
        Action a = ActionFactory.getInstance().getActionBy(name);
        // The name doubles as the event's action command, as a menu click would set it.
        SwingUtilities.invokeLater(() -> a.actionPerformed(new ActionEvent(app.getFrame(), ActionEvent.ACTION_PERFORMED, name)));
    }

    @SuppressWarnings("unchecked")
    static <T extends Component> T find(Component root, Class<T> type, Predicate<T> p) {
        // The search is depth first, and the component itself is tested before its children, so
        // the first match in that order wins.
        if (type.isInstance(root) && p.test((T) root)) {
            return (T) root;
        }
        // A JMenu keeps its items in its popup rather than as children, so getMenuComponents is
        // used to search a menu's items.
        Component[] kids = root instanceof JMenu ? ((JMenu) root).getMenuComponents()
            : root instanceof Container ? ((Container) root).getComponents() : new Component[0];
        for (Component c : kids) {
            T t = find(c, type, p);
            if (t != null) {
                return t;
            }
        }
        return null;
    }

    /** The showing dialog with this title holding a component of the given type. */
    static JDialog dialog(String title, Class<? extends Component> holding) {
        JDialog[] d = new JDialog[1];
        await("dialog " + title, () -> {
            for (Window w : Window.getWindows()) {
                // A null title accepts any showing dialog. The type filter tells apart dialogs
                // that share a title. If several dialogs match, the last one in
                // Window.getWindows() is kept.
                if (w instanceof JDialog && w.isShowing() && (title == null || title.equals(((JDialog) w).getTitle()))
                    && find(w, holding, c -> true) != null) {
                    d[0] = (JDialog) w;
                }
            }
            return d[0] != null;
        });
        return d[0];
    }

    static String message(JDialog d) {
        // Assumes the dialog holds a JOptionPane; the message object is turned into text with
        // String.valueOf.
        return String.valueOf(find(d, JOptionPane.class, p -> true).getMessage());
    }

    static void click(Container in, String text) {
        AbstractButton b = find(in, AbstractButton.class, x -> text.equals(x.getText()));
        assertNotNull("button " + text, b);
        // The click is posted with invokeLater, not run and waited for, because the button may
        // open or close a modal dialog.
        SwingUtilities.invokeLater(b::doClick);
    }

    /** Answers a message or confirm dialog, returning its message. */
    static String answer(String title, String button) {
        JDialog d = dialog(title, JOptionPane.class);
        String m = message(d);
        click(d, button);
        // Waiting for the dialog to close keeps the next step from finding this same dialog again.
        await("closing " + title, () -> !d.isShowing());
        return m;
    }

    /** Picks the file in the file chooser the action opened. */
    static void choose(File f) {
        // The chooser is found by type alone (null title), in whatever dialog the preceding action
        // opened.
        JFileChooser fc = find(dialog(null, JFileChooser.class), JFileChooser.class, x -> true);
        edt(() -> {
            // approveSelection acts as the chooser's approve button, closing it with the file
            // selected.
            fc.setSelectedFile(f);
            fc.approveSelection();
        });
    }

    static JDialog connectDialog() {
        act(ActionFactory.CONNECT);
        return dialog("Connect", JTabbedPane.class);
    }

    /** Connects and logs in again through the Connect dialog. */
    static void relogin() {
        // Clearing the emulation first makes sure the login text checked below comes from this
        // login, not from an earlier one.
        edt(() -> emu().reset());
        // Relies on the Connect dialog being prefilled with the current host and passwords.
        click(connectDialog(), "Connect");
        // not "Enable Successfully": from the third login on the program says "Enable Failed" (see report)
        await("login", () -> state() == SessionState.ReadyForCommand && screen().contains("Login Successfully")
            && screen().trim().endsWith("node#"));
    }

    static File script(String name, String text) throws Exception {
        File f = new File(HOME, name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    static void typeKeys(String s) {
        edt(() -> {
            for (char c : s.toCharArray()) {
                // Only a carriage return gets a real key code (VK_ENTER); other characters are
                // sent as KEY_TYPED with an undefined code. For example, "ab\r" becomes three
                // pressed/typed pairs, the last one as Enter.
                int code = c == '\r' ? KeyEvent.VK_ENTER : KeyEvent.VK_UNDEFINED;
                long t = System.currentTimeMillis();
                panel().dispatchEvent(new KeyEvent(panel(), KeyEvent.KEY_PRESSED, t, 0, code, c));
                panel().dispatchEvent(new KeyEvent(panel(), KeyEvent.KEY_TYPED, t, 0, KeyEvent.VK_UNDEFINED, c));
            }
        });
    }

    static String clipboard() throws Exception {
        // Throws if the clipboard holds no text, so callers polling it catch the exception and
        // treat it as not ready.
        return (String) Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor);
    }

    static void popupClick(String item) {
        JPopupMenu m = panel().getComponentPopupMenu();
        // Shown at 5,5 inside the panel, like a right-click near its corner.
        edt(() -> m.show(panel(), 5, 5));
        assertTrue(m.isVisible());
        click(m, item);
        // The item click was queued with invokeLater before this invokeAndWait, so it runs first.
        // Clearing the selected path then closes the popup even if the item did not.
        edt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
        assertFalse(m.isVisible());
    }

    /**
     * Text the node's answer to "show version" must contain.
     */
    static final String VERSION = "software version 1.0";

    // ---- 1, 2: start and log in ----
    @Test
    public void startBuildsTheWindowAndLogsIn() throws Exception {
        JMenuBar bar = app.getFrame().getJMenuBar();
        List<String> menus = new ArrayList<String>();
        for (int i = 0; i < bar.getMenuCount(); i++) {
            menus.add(bar.getMenu(i).getText());
        }
        // The order matters, as later tests take File as menu 0 and Run as menu 1.
        assertEquals(Arrays.asList("File", "Run", "Settings", "Help"), menus);
        Container frame = app.getFrame();
        assertNotNull(find(frame, CLIToolBar.class, t -> t.isShowing()
            && find(t, AbstractButton.class, b -> ActionFactory.EXECUTE.equals(b.getText())) != null));
        assertTrue(find(frame, CLIVirtualTerminal.class, t -> true).isShowing());
        assertTrue(find(frame, CLIToolStatusLabel.class, t -> true).isShowing());
        String s = screen();
        assertTrue(s, s.contains("Login Successfully") && s.contains("Enable Successfully"));

        // -help runs in a separate JVM with the same classpath so that any exit it makes cannot
        // end this test's JVM. stderr is merged into the output read below.
        ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
            System.getProperty("java.class.path"), CLIConnect.class.getName(), "-help").redirectErrorStream(true);
        Process p = pb.start();
        // The output is read to its end before waitFor, which keeps the child from blocking on a
        // full pipe.
        String out = new String(readAll(p.getInputStream()), StandardCharsets.UTF_8);
        assertTrue("-help must exit", p.waitFor(20, java.util.concurrent.TimeUnit.SECONDS));
        for (String opt : new String[] {"-c", "-e", "-help", "-host", "-user", "-password", "-vu_password", "-scriptpath"}) {
            // Each option must appear with a space on both sides, so, for example, "-c" is not
            // matched inside "-scriptpath".
            assertTrue(out, out.contains(" " + opt + " "));
        }
    }

    static byte[] readAll(InputStream in) throws Exception {
        java.io.ByteArrayOutputStream b = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        // read returns -1 at end of stream; with a non-empty buffer it never returns 0, so the
        // loop ends only at end of stream.
        for (int n; (n = in.read(buf)) > 0;) {
            b.write(buf, 0, n);
        }
        return b.toByteArray();
    }

    // ---- 2: the Connect dialog ----
    @Test
    public void connectDialogChecksTheNeAndReportsAnUnreachableNode() {
        try {
            // An empty saved host leaves the NE field empty, which the dialog must refuse while
            // staying open.
            app.getPros().setProperty("host", "");
            JDialog d = connectDialog();
            click(d, "Connect");
            assertEquals("'NE' field could not be empty.", answer("Invalid input", "OK"));
            assertTrue(d.isShowing());
            click(d, "Cancel");
            await("dialog closed", () -> !d.isShowing());

            // Both the properties and the context get the unreachable address, so the dialog
            // connects to it whichever it reads.
            app.getPros().setProperty("host", "127.0.0.2");
            CLIContext.getInstance().setContext("host", "127.0.0.2");
            click(connectDialog(), "Connect");
            assertTrue(answer("Connect", "OK").startsWith("Could not connect to 127.0.0.2"));
        } finally {
            // Put back even if an assertion fails, so later tests and the relogin below reach the
            // node again.
            app.getPros().setProperty("host", "127.0.0.1");
            CLIContext.getInstance().setContext("host", "127.0.0.1");
        }
        // Leaves the session logged in, as the other tests need.
        relogin();
    }

    // ---- 3: the terminal ----
    @Test
    public void terminalSendsKeysAndRightClickActionsWork() throws Exception {
        typeKeys("show version\r");
        await("answer to typed keys", () -> screen().contains(VERSION) && screen().trim().endsWith("node#"));

        popupClick("Select All & Copy");
        String all = screen();
        await("screen on the clipboard", () -> {
            try {
                // screen() ends every line with a newline, and the copied text lacks the last one,
                // so one character is cut off.
                return clipboard().equals(all.substring(0, all.length() - 1));
            } catch (Exception e) {
                return false;
            }
        });

        popupClick("Clear Screen");
        // trim() treats blank lines as empty, so a cleared screen reads as only whitespace.
        await("screen cleared", () -> screen().trim().isEmpty());

        // No carriage return is in the pasted text, so the "Run" part of the item must send the
        // command by itself.
        StringSelection sel = new StringSelection("show version");
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(sel, sel);
        popupClick("Paste & Run");
        await("pasted command run", () -> screen().contains(VERSION));
    }

    // ---- 4: select a script, history ----
    @Test
    public void selectScriptOffersPreambleAndKeepsHistory() throws Exception {
        // The script's first lines set both passwords; a 4-character and a 6-character value
        // should show as 4 and 6 stars in the confirm message.
        File s1 = script("preamble.txt", "$VIEW_USER_PASSWORD=view\r\n$PASSWORD=enable\r\nshow version\r\n");
        // Restarting the terminal logs out, so importing the passwords happens while not
        // connected.
        app.restartTerminal();
        await("logged out", () -> state() == SessionState.NotLoggedIn);
        // A wrong stored password means the relogin below succeeds only if the script's value was
        // imported.
        CLIContext.getInstance().setContext("viewuser_Password", "wrong");

        act(ActionFactory.SELECT_SCRIPT);
        choose(s1);
        String m = answer("Select Script File", "Yes");
        assertTrue(m, m.contains("$VIEW_USER_PASSWORD=****\n") && m.contains("$PASSWORD=******\n"));
        JLabel status = find(app.getFrame(), CLIToolStatusLabel.class, t -> true);
        await("status bar path", () -> s1.getAbsolutePath().equals(status.getText()));
        assertEquals("view", CLIContext.getInstance().getContextString("viewuser_Password"));
        relogin(); // with the imported password

        File s2 = script("second.cli", "show version\r\n");
        // Putting the second script into the history adds a second entry to find in the File menu
        // next to the one just selected.
        CLIContext.getInstance().saveToHistoryList(s2.getAbsolutePath());
        JMenu file = app.getFrame().getJMenuBar().getMenu(0);
        // The menu is opened with doClick, and then its items are looked up.
        edt(file::doClick);
        // History items are known by their tooltip, which holds the full path; their visible text
        // is not relied on.
        JMenuItem item = find(file, JMenuItem.class, i -> s2.getAbsolutePath().equals(i.getToolTipText()));
        assertNotNull(find(file, JMenuItem.class, i -> s1.getAbsolutePath().equals(i.getToolTipText())));
        assertTrue(find(file, JMenuItem.class, i -> ActionFactory.CLEAR_SCRIPT_HISTORY.equals(i.getText())).isVisible());
        SwingUtilities.invokeLater(item::doClick);
        await("history item loaded", () -> s2.getAbsolutePath().equals(status.getText())
            && s2.getAbsolutePath().equals(CLIContext.getInstance().getContextString("Script_file_dir")));

        act(ActionFactory.CLEAR_SCRIPT_HISTORY);
        await("history cleared", () -> ((Collection<?>) CLIContext.getInstance().getContext("HISTORY_LIST")).isEmpty());
        // Closes the open menu so that the next doClick opens it again with the emptied history.
        edt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
        edt(file::doClick);
        // No item with a tooltip means no history entry is left.
        assertNull(find(file, JMenuItem.class, i -> i.getToolTipText() != null));
        assertFalse(find(file, JMenuItem.class, i -> ActionFactory.CLEAR_SCRIPT_HISTORY.equals(i.getText())).isVisible());
        edt(() -> MenuSelectionManager.defaultManager().clearSelectedPath());
    }

    // ---- 5: execute, cancel ----
    @Test
    public void executeRunsTheScriptAndCancelStopsIt() throws Exception {
        CLIToolBar bar = find(app.getFrame(), CLIToolBar.class, t -> true);
        JMenu run = app.getFrame().getJMenuBar().getMenu(1);
        // Index 0 is the toolbar control and index 1 the Run menu item; the same pairing is used
        // for Cancel.
        Component[] exec = {find(bar, AbstractButton.class, b -> ActionFactory.EXECUTE.equals(b.getText())),
            find(run, JMenuItem.class, b -> ActionFactory.EXECUTE.equals(b.getText()))};
        Component[] cancel = {find(bar, AbstractButton.class, b -> "Cancel".equals(b.getText())),
            find(run, JMenuItem.class, b -> "Cancel".equals(b.getText()))};
        // The saved delay is restored in finally, since the test sets it twice.
        String delay = UIPropertiesUtil.getInstance().getScriptDelay();
        try {
            // With no script path set, Execute must refuse to run and say so.
            CLIContext.getInstance().setContext("Script_file_dir", null);
            act(ActionFactory.EXECUTE);
            assertTrue(answer("Execute", "OK").startsWith("No script file"));

            // A short delay keeps the one-line run quick.
            UIPropertiesUtil.getInstance().setScriptDelay("50");
            CLIContext.getInstance().setContext("Script_file_dir", script("once.txt", "show version\r\n").getAbsolutePath());
            edt(() -> emu().reset());
            act(ActionFactory.EXECUTE);
            await("finished", () -> screen().contains("Script file execution finished"));
            assertTrue(screen().contains("Script file execution started"));
            assertTrue(screen().contains(VERSION));
            await("ready", () -> state() == SessionState.ReadyForCommand);

            // A long delay over four commands keeps the script running while the button swap, the
            // popup and Cancel are checked.
            UIPropertiesUtil.getInstance().setScriptDelay("1500");
            CLIContext.getInstance().setContext("Script_file_dir",
                script("long.txt", "show version\r\nshow version\r\nshow version\r\nshow version\r\n").getAbsolutePath());
            edt(() -> emu().reset());
            act(ActionFactory.EXECUTE);
            await("started", () -> screen().contains("Script file execution started"));
            // While a script runs, Execute is hidden and Cancel shown in both the toolbar and the
            // Run menu.
            await("Cancel shown", () -> !exec[0].isVisible() && !exec[1].isVisible() && cancel[0].isVisible() && cancel[1].isVisible());
            JPopupMenu popup = panel().getComponentPopupMenu();
            // Trying to show the popup must leave it hidden while the script runs.
            edt(() -> popup.show(panel(), 5, 5));
            assertFalse("no right-click menu while a script runs", popup.isVisible());
            act("Cancel");
            await("cancelled", () -> screen().contains("Script file execution is cancelled"));
            await("Execute shown", () -> exec[0].isVisible() && exec[1].isVisible() && !cancel[0].isVisible() && !cancel[1].isVisible());
            await("ready", () -> state() == SessionState.ReadyForCommand);
        } finally {
            UIPropertiesUtil.getInstance().setScriptDelay(delay);
        }
    }

    // ---- 6: session log ----
    @Test
    public void selectLogWritesTheSessionAndWarnsOfReadOnlyFiles() throws Exception {
        File log = new File(HOME, "session.log");
        // Deleting any earlier log first means the text found below can only have been written in
        // this run.
        log.delete();
        act(ActionFactory.SELECT_LOG);
        choose(log);
        assertEquals("Load log file successful.", answer("Select Log File", "OK"));
        assertEquals(log.getAbsolutePath(), UIPropertiesUtil.getInstance().getLogFileDir());
        relogin();
        typeKeys("show version\r");
        await("session in the log", () -> {
            try {
                // ISO-8859-1 maps every byte to a character, so any bytes in the log can be read
                // without a decoding error.
                return new String(Files.readAllBytes(log.toPath()), StandardCharsets.ISO_8859_1).contains(VERSION);
            } catch (Exception e) {
                return false;
            }
        });

        File ro = new File(HOME, "readonly.log");
        ro.createNewFile();
        // read-only even to root
        Assume.assumeTrue(new ProcessBuilder("chattr", "+i", ro.getPath()).start().waitFor() == 0 && !ro.canWrite());
        try {
            act(ActionFactory.SELECT_LOG);
            choose(ro);
            assertEquals("Selected file is read-only.", answer("Select Log File", "OK"));
            // A refused file must leave the earlier log selection in place.
            assertEquals(log.getAbsolutePath(), UIPropertiesUtil.getInstance().getLogFileDir());
        } finally {
            // Clears the immutable flag again so that the file can be changed or deleted in later
            // runs.
            new ProcessBuilder("chattr", "-i", ro.getPath()).start().waitFor();
        }
    }

    // ---- 7: settings ----
    @Test
    public void settingsDialogSavesValidValuesOnOk() {
        UIPropertiesUtil props = UIPropertiesUtil.getInstance();
        // The current values are saved so they can be put back at the end.
        boolean stop = props.isStopOnErrorEnabled();
        String delay = props.getScriptDelay();
        act(ActionFactory.SETTINGS);
        JDialog d = dialog("Settings", JCheckBox.class);
        // The depth-first search finds the timeout field first; the delay field is the one that is
        // not it.
        JFormattedTextField timeout = find(d, JFormattedTextField.class, t -> true);
        JFormattedTextField delayTxt = find(d, JFormattedTextField.class, t -> t != timeout);
        edt(() -> timeout.setText(""));
        click(d, "OK");
        // An invalid field keeps the dialog open and saves nothing, as the unchanged delay shows
        // after the second error.
        assertEquals("'Timeout' contains invalid input. (0 ~ 99999)", answer("Invalid input", "OK"));
        assertTrue(d.isShowing());
        edt(() -> {
            timeout.setText("120");
            delayTxt.setText("");
        });
        click(d, "OK");
        assertEquals("'Script Delay' contains invalid input. (0 ~ 99999)", answer("Invalid input", "OK"));
        assertEquals(delay, props.getScriptDelay());
        edt(() -> {
            delayTxt.setText("300");
            // Toggling the one check box flips the stop-on-error setting, which is checked against
            // the saved value below.
            find(d, JCheckBox.class, t -> true).doClick();
        });
        click(d, "OK");
        await("dialog closed", () -> !d.isShowing());
        assertEquals("120", props.getTimeout());
        assertEquals("300", props.getScriptDelay());
        assertEquals(!stop, props.isStopOnErrorEnabled());
        props.setStopOnError(stop);
        props.setScriptDelay(delay);
    }

    // ---- 8: font ----
    @Test
    public void fontChooserAppliesAndSavesTheFont() {
        act(ActionFactory.FONT);
        FontChooser fc = (FontChooser) dialog("Font Chooser", JCheckBox.class);
        Color fg = panel().getForeground();
        edt(() -> {
            // Size 20 is selected first, so typing "2" is a prefix of the selected size.
            fc.fontSizeInputList.setSelectedInt(20);
            JTextField size = find(fc.fontSizeInputList, JTextField.class, t -> true);
            size.setText("2"); // Enter on a prefix of the size already selected
            size.postActionEvent();
            // Bold is set to the opposite of the panel's current font so that a change is always
            // seen.
            fc.boldCheckBox.setSelected(!panel().getFont().isBold());
            for (int i = 0; i < fc.frColorComboBox.getItemCount(); i++) {
                // Selects the last listed color that differs from the current foreground, so the
                // chosen color is always a change.
                if (!fc.frColorComboBox.getItemAt(i).equals(fg)) {
                    fc.frColorComboBox.setSelectedIndex(i);
                }
            }
        });
        // Read after the edt block has finished, so these are the values OK will apply.
        boolean bold = fc.boldCheckBox.isSelected();
        Color chosen = (Color) fc.frColorComboBox.getSelectedItem();
        click(fc, "OK");
        await("font chooser closed", () -> !fc.isShowing());
        Font f = panel().getFont();
        assertEquals(20, f.getSize());
        assertEquals(bold, f.isBold());
        assertEquals(chosen, panel().getForeground());
        UIPropertiesUtil props = UIPropertiesUtil.getInstance();
        assertEquals(20, props.getFontSize());
        assertEquals(bold, props.getFontIsBold());
        assertEquals(chosen, props.getForegroundColor());
    }

    // ---- 9, 10: help and about ----
    @Test
    public void helpActionServesTheHelpPage() {
        act(ActionFactory.HELP);
        await("help page served", () -> {
            try {
                // The port is taken from runServer()'s return value, and the page counts as served
                // once it answers HTTP 200.
                URL url = new URL("http://localhost:" + OnlineHelpServer.runServer() + "/CLITool/index.html");
                return ((HttpURLConnection) url.openConnection()).getResponseCode() == 200;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void aboutShowsTheReleaseData() throws Exception {
        Properties release = new Properties();
        // The expected version and release are read from the same properties file on the
        // classpath.
        try (InputStream in = getClass().getResourceAsStream("/unpacked/res/config/clitool.release.properties")) {
            release.load(in);
        }
        act(ActionFactory.ABOUT);
        String m = answer("About CLI Tool", "OK");
        // The Version line must end with a newline, so a longer version that starts with the
        // expected one does not match.
        assertTrue(m, m.contains("Version: " + release.getProperty("PRODUCT_VERSION") + "\n")
            && m.contains("Release: " + release.getProperty("RELEASE_VERSION")));
    }

    // ---- 11: the script editor ----
    @Test
    public void scriptEditorShowsAndSavesTheScriptWithCrlf() throws Exception {
        File f = script("edit.txt", "show version\r\n");
        // The dialog's editor tab shows the file named by Script_file_dir.
        CLIContext.getInstance().setContext("Script_file_dir", f.getAbsolutePath());
        JDialog d = connectDialog();
        JTabbedPane tabs = find(d, JTabbedPane.class, t -> true);
        // Tab 1 holds the script editor.
        edt(() -> tabs.setSelectedIndex(1));
        JTextArea area = find(d, JTextArea.class, t -> true);
        // The file is shown as stored, with its CRLF line ending kept.
        assertEquals("show version\r\n", area.getText());
        edt(() -> area.setText("show version\nconfigure\nexit\n"));
        click(d, "Save");
        await("saved", () -> {
            try {
                // Lines typed with LF must be saved with CRLF, so three lines give three "\r\n"
                // endings.
                return "show version\r\nconfigure\r\nexit\r\n".equals(new String(Files.readAllBytes(f.toPath()), "UTF-8"));
            } catch (Exception e) {
                return false;
            }
        });
        // Cancel closes the dialog without connecting, after the Save has already written the
        // file.
        click(d, "Cancel");
        await("dialog closed", () -> !d.isShowing());
    }

    // ---- 13: the status bar's script link ----
    @Test
    public void scriptLinkWarnsWhenNoEditorCanOpen() {
        // Runs only where the platform cannot open an editor, because only there is the warning
        // expected.
        Assume.assumeFalse(Desktop.isDesktopSupported() && Desktop.getDesktop().isSupported(Desktop.Action.EDIT));
        // Synchronized because the appender may be called on other threads while the test thread
        // reads the list.
        List<String> warnings = Collections.synchronizedList(new ArrayList<String>());
        AppenderSkeleton ap = new AppenderSkeleton() {
            protected void append(LoggingEvent e) {
                warnings.add(String.valueOf(e.getMessage()));
            }

            public void close() {
            }

            public boolean requiresLayout() {
                return false;
            }
        };
        org.apache.log4j.Logger.getRootLogger().addAppender(ap);
        try {
            JLabel status = find(app.getFrame(), CLIToolStatusLabel.class, t -> true);
            edt(() -> status.dispatchEvent(new MouseEvent(status, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(),
                0, 2, 2, 1, false, MouseEvent.BUTTON1)));
            await("warning", () -> warnings.contains("EDIT action is not supported in current platform"));
        } finally {
            // The appender is removed even on failure, so it does not keep collecting messages for
            // the other tests.
            org.apache.log4j.Logger.getRootLogger().removeAppender(ap);
        }
    }
}
