package com.ericsson.clitool.auto;

import static com.ericsson.clitool.gui.CLIConnectTest.waitFor;
import static org.junit.Assert.*;

import clinode.CliNode;
import com.ericsson.clitool.auto.AutoExecutor.SessionState;
import com.ericsson.clitool.gui.*;
import com.sshtools.terminal.emulation.TerminalEmulation;
import com.sshtools.terminal.vt.TelnetTransport;
import java.io.File;
import java.net.*;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

/** AutoExecutorImpl joined to a CLIVirtualTerminal as CLIConnect joins them, against the node stand-in. */
public class SessionTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final CLIContext ctx = CLIContext.getInstance();
    private final UIPropertiesUtil ui = UIPropertiesUtil.getInstance();
    private CliNode node;
    private ServerSocket busy;
    private CLIVirtualTerminal vt;
    private AutoExecutorImpl ex;

    @Before
    public void setUp() {
        // These match the view and enable passwords that node() gives the CliNode.
        ctx.setContext("viewuser_Password", "view");
        ctx.setContext("Password", "enable");
        ui.setUser("control_user");
        ui.setScriptDelay("10");
        ui.setStopOnError(true);
    }

    @After
    public void tearDown() throws Exception {
        if (vt != null)
            vt.disconnect(true, null);
        if (node != null)
            node.stop();
        if (busy != null)
            busy.close();
        // the executor's connection watcher sets Session_state when it ends: let it end before the next test
        assertTrue(waitFor(() -> Thread.getAllStackTraces().values().stream().noneMatch(st -> Arrays.stream(st)
                .anyMatch(e -> e.getClassName().startsWith(AutoExecutorImpl.class.getName() + "$"))), 5000));
        AutoUtil.restoreDefaultPrompt();
        for (String k : new String[] {"viewuser_Password", "Password", "NA", "Script_file_dir", "Session_state"})
            ctx.setContext(k, null);
    }

    @Test
    public void localLoginAndEnable() throws Exception {
        login(false);
        shows("Login Successfully", "Enable Successfully");
        // With the default user, no "enable user" line appears, unlike in enableAsNamedUser.
        assertFalse(screen().contains("enable user"));
    }

    @Test
    public void enableSucceedsAtEveryLogin() throws Exception {
        login(false);
        for (int n = 2; n <= 3; n++) {
            // The same terminal is disconnected and reconnected to the same node, so each pass is
            // a fresh login whose enable must also succeed.
            vt.disconnect(true, null);
            assertTrue(waitFor(() -> ctx.getContext("Session_state") == SessionState.NotLoggedIn, 5000));
            vt.connect(new TelnetTransport(AutoUtil.getInstance().getProtocol("127.0.0.1")));
            // The lambda cannot capture the changing loop variable, hence this final copy; the
            // screen keeps the earlier logins, so the count must reach n.
            final int logins = n;
            assertTrue(screen(), waitFor(() -> count("Enable Successfully") == logins, 10000));
        }
        assertFalse(screen().contains("Enable Failed"));
    }

    @Test
    public void enableAsNamedUser() throws Exception {
        ui.setUser("admin");
        login(false);
        shows("enable user admin", "Enable Successfully");
    }

    @Test
    public void wrongEnablePassword() throws Exception {
        // A wrong enable password still lets the login through, but enable then fails.
        ctx.setContext("Password", "wrong");
        login(false);
        shows("Login Successfully", "Enable Failed");
        assertFalse(screen().contains("Enable Successfully"));
    }

    @Test
    public void centralizedLogin() throws Exception {
        ui.setUser("alice");
        login(true);
        // A centralized login shows the user name and has no enable step.
        shows("alice", "Login Successfully");
        assertFalse(screen().contains("Enable"));
    }

    @Test
    public void emptyCentralizedUserDisconnects() throws Exception {
        // An empty user name on a centralized node makes the program print the message and drop
        // the connection itself.
        ui.setUser("");
        node(true);
        open();
        shows("Login failed, please input a non-empty user name");
        assertTrue(waitFor(() -> !vt.isConnected(), 5000));
    }

    @Test
    public void busyNodeDisconnects() throws Exception {
        // a node that says it is busy but keeps the session open: only the program can end it
        busy = new ServerSocket();
        busy.setReuseAddress(true);
        // Port 23 is bound directly, with address reuse so it can be taken again right after the
        // previous test's node released it.
        busy.bind(new InetSocketAddress("127.0.0.1", 23));
        // The accepted sockets are kept in this list so they stay open; the thread ends when
        // tearDown closes the server socket and accept throws.
        List<Socket> held = new ArrayList<>();
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = busy.accept();
                    held.add(s);
                    s.getOutputStream().write("CLI master busy, Please try again later\r\n".getBytes());
                }
            } catch (Exception e) {
                return;
            }
        });
        t.setDaemon(true);
        t.start();
        open();
        shows("CLI master busy");
        assertTrue(waitFor(() -> !vt.isConnected(), 5000));
        // Once the program closes the connection, Session_state is back at NotLoggedIn.
        assertEquals(SessionState.NotLoggedIn, ctx.getContext("Session_state"));
    }

    @Test
    public void scriptCommandsRunOneByOne() throws Exception {
        login(false);
        run("show version", "configure", "show version");
        shows("Script file execution started", "Script file execution finished");
        // Each command appears after the prompt it was sent at; "configure" turns the prompt into
        // node(config)#.
        shows("node#show version", "node#configure", "node(config)#show version");
        assertTrue(waitFor(() -> ctx.getContext("Session_state") == SessionState.ReadyForCommand, 5000));
    }

    @Test
    public void expectWaitsForItsText() throws Exception {
        login(false);
        // The expected text is written with escaped parentheses; "show version" must then run at
        // the lab1(config)# prompt set by the hostname command.
        run("configure", "hostname lab1", "&EXPECT \"lab1\\(config\\)#\"", "show version");
        shows("lab1(config)#show version", "Script file execution finished");
    }

    @Test
    public void topLevelLeavesConfigMode() throws Exception {
        login(false);
        // After &TOP_LEVEL the next command runs at node#, not in config mode.
        run("configure", "&TOP_LEVEL", "show version");
        shows("node(config)#", "node#show version", "Script file execution finished");
        assertFalse(screen().contains("(config)#show"));
    }

    @Test
    public void metaTimeoutAbortsAfterLongDelay() throws Exception {
        login(false);
        // The 1500 delay exceeds the 1 timeout, so the run aborts before the second "show version"
        // and only one answer appears.
        run("show version", "&TIMEOUT 1", "&DELAY 1500", "show version");
        shows("Script file execution aborted due to timeout");
        assertEquals(1, count("software version"));
    }

    @Test
    public void errorStopsScript() throws Exception {
        login(false);
        // The node answers "foo" with an error; with stop-on-error set, "show version" never runs.
        run("foo", "show version");
        shows("Script file execution aborted due to error found");
        assertEquals(0, count("software version"));
    }

    @Test
    public void errorWithoutStopOnErrorGoesOn() throws Exception {
        ui.setStopOnError(false);
        login(false);
        run("foo", "show version");
        shows("Script file execution finished with error(s)", "software version");
    }

    @Test
    public void cancelStopsScript() throws Exception {
        login(false);
        // The larger script delay leaves time to cancel while the executor waits before its first
        // command.
        ui.setScriptDelay("1000");
        run("show version", "show version");
        // the first prompt came: the executor now waits the script delay before the first command
        assertTrue(waitFor(() -> screen().split("execution started")[1].contains("node#"), 5000));
        Thread.sleep(100);
        ex.cancelExecution();
        shows("Script file execution is cancelling...", "Script file execution is cancelled");
        assertEquals(1, count("software version"));

        // cancelled in an &DELAY, after which nothing is sent: the run still ends, and a new one runs through
        run("show version", "&DELAY 1500", "show version");
        // The first run produced one answer, so the second means this run's first command is done
        // and the cancel falls in the &DELAY.
        assertTrue(waitFor(() -> count("software version") == 2, 5000));
        Thread.sleep(100);
        ex.cancelExecution();
        // The run still reports its cancel, and no further command output appears.
        assertTrue(screen(), waitFor(() -> count("execution is cancelled") == 2, 10000));
        assertEquals(2, count("software version"));
        // A third run finishes normally, so the executor takes new scripts after a cancel.
        run("show version");
        shows("Script file execution finished");
    }

    @Test
    public void scriptGivenAtStartRunsAfterLogin() throws Exception {
        // Both keys are set before connecting, so the executor runs the given file right after
        // login and enable.
        ctx.setContext("NA", "NA");
        ctx.setContext("Script_file_dir", script("show version").getPath());
        login(false);
        shows("Enable Successfully", "Script file execution started", "software version",
                "Script file execution finished");
    }

    private void node(boolean centralized) throws Exception {
        node = new CliNode(23, "view", "enable", centralized);
        node.start();
    }

    private void open() throws Exception {
        vt = new CLIVirtualTerminal();
        vt.init(null);
        ex = new AutoExecutorImpl(vt);
        // The executor is registered before connect, so it hears the session from its very start.
        vt.addVirtualSessionListener(ex);
        // getProtocol gives the Telnet URI detected for the address, which the transport then
        // opens.
        vt.connect(new TelnetTransport(AutoUtil.getInstance().getProtocol("127.0.0.1")));
    }

    private void login(boolean centralized) throws Exception {
        node(centralized);
        open();
        // Login counts as done only when the state is ReadyForCommand and the success text is on
        // screen, within 10 seconds.
        assertTrue(screen(), waitFor(() -> ctx.getContext("Session_state") == SessionState.ReadyForCommand
                && screen().contains("Login Successfully"), 10000));
    }

    private File script(String... lines) throws Exception {
        File f = tmp.newFile();
        Files.write(f.toPath(), Arrays.asList(lines));
        return f;
    }

    private void run(String... lines) throws Exception {
        // A script starts only once the screen ends in a "#" prompt, so the executor is idle at a
        // command prompt.
        assertTrue(waitFor(() -> screen().trim().endsWith("#"), 5000));
        ex.initScriptExecution(script(lines).getPath());
    }

    private String screen() {
        TerminalEmulation em = vt.getEmulation();
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < em.getLineCount(); i++)
            b.append(em.getLine(i)).append('\n');
        return b.toString();
    }

    private int count(String text) {
        // Splitting with limit -1 keeps trailing empty pieces, so a match at the very end counts:
        // "a-b-" split on "-" gives 3 pieces, hence 2. The text is taken as a regular expression;
        // the texts used here hold no special characters.
        return screen().split(text, -1).length - 1;
    }

    private void shows(String... texts) throws Exception {
        for (String t : texts)
            assertTrue("no '" + t + "' in:\n" + screen(), waitFor(() -> screen().contains(t), 10000));
    }
}
