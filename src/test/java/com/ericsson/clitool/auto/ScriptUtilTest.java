/*
 * Tests ScriptUtil against the CLIContext and UIPropertiesUtil singletons: which lines of a script
 * file come back as runnable, how preamble lines are copied into the shared settings, how the
 * preamble summary masks passwords and notes bad values, and when a list holds no usable preamble.
 * Files are written to a TemporaryFolder. Because the singletons outlive each test, @After clears
 * the host and password keys.
 */
package com.ericsson.clitool.auto;

import static org.junit.Assert.*;

import com.ericsson.clitool.gui.CLIContext;
import com.ericsson.clitool.gui.UIPropertiesUtil;
import java.io.File;
import java.nio.file.Files;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class ScriptUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final CLIContext ctx = CLIContext.getInstance();
    private final UIPropertiesUtil ui = UIPropertiesUtil.getInstance();

    @After
    public void reset() {
        for (String k : new String[] {"host", "viewuser_Password", "Password"})
            ctx.setContext(k, null);
    }

    @Test
    public void runnableCommandsAreNormalAndMeta() throws Exception {
        File f = tmp.newFile("s.txt");
        // Only normal and meta commands survive: comments, blank lines, cliunlock in any case and
        // with surrounding spaces, preamble lines and the lines starting with a digit or '-' are
        // all dropped.
        Files.write(f.toPath(), Arrays.asList("# c", "", "   ", "cliunlock", " CLIUnlock ", "$USER_NAME=a",
                "show version", "&DELAY 10", "1bad", "-x", "configure"));
        List<String> got = new ArrayList<>();
        for (ScriptCommand c : ScriptUtil.getRunnableCmds(f.getPath()))
            got.add(c.getParams()[0]);
        assertEquals(Arrays.asList("show version", "DELAY", "configure"), got);
    }

    @Test
    public void importSettingsTakesValidValuesOnly() throws Exception {
        String log = tmp.newFile("a.log").getPath();
        ScriptUtil.importSettings(cmds("$NE_IP_ADDRESS=10.0.0.1", "$USER_NAME=admin", "$VIEW_USER_PASSWORD=v1",
                "$PASSWORD=p1", "$LOG_FILE=" + log, "$DEFAULT_TIMEOUT=30"));
        assertEquals("10.0.0.1", ctx.getContext("host"));
        assertEquals("admin", ui.getUser());
        assertEquals("v1", ctx.getContext("viewuser_Password"));
        assertEquals("p1", ctx.getContext("Password"));
        assertEquals(log, ui.getLogFileDir());
        assertEquals("30", ui.getTimeout());
        // Every value here is rejected: an out-of-range address, a missing log file, a directory
        // as the log file, a timeout of 100000 and a non-numeric timeout. The checks below show
        // the earlier values stay.
        ScriptUtil.importSettings(cmds("$NE_IP_ADDRESS=10.0.0.300", "$LOG_FILE=" + log + ".missing",
                "$LOG_FILE=" + tmp.getRoot(), "$DEFAULT_TIMEOUT=100000", "$DEFAULT_TIMEOUT=x"));
        assertEquals("10.0.0.1", ctx.getContext("host"));
        assertEquals(log, ui.getLogFileDir());
        assertEquals("30", ui.getTimeout());
        // 99999 is taken while 100000 was refused, so the timeout limit lies between them.
        ScriptUtil.importSettings(cmds("$DEFAULT_TIMEOUT=99999"));
        assertEquals("99999", ui.getTimeout());
    }

    @Test
    public void preambleSummaryMasksPasswordsAndFlagsBadValues() throws Exception {
        String log = tmp.newFile("a.log").getPath();
        String s = ScriptUtil.appendPreambleInfo(cmds("$NE_IP_ADDRESS=10.0.0.1", "$PASSWORD=12345678901234567890",
                "$VIEW_USER_PASSWORD=abc", "$COLOR=red", "$LOG_FILE=" + log, "$DEFAULT_TIMEOUT=30"));
        // Per the expected text, the 20-character password gives 15 asterisks and the 3-character
        // one gives 3; the unsupported $COLOR line is left out, and valid values get no note.
        assertTrue(s, s.contains("$NE_IP_ADDRESS=10.0.0.1\n$PASSWORD=***************\n$VIEW_USER_PASSWORD=***\n$LOG_FILE="
                + log + "\n$DEFAULT_TIMEOUT=30\n"));
        assertFalse(s, s.contains("COLOR") || s.contains("123") || s.contains("abc") || s.contains(" ("));
        s = ScriptUtil.appendPreambleInfo(cmds("$LOG_FILE=" + log + ".missing", "$DEFAULT_TIMEOUT=100000"));
        // Each bad value is followed on the next line by a note in parentheses giving the reason.
        assertTrue(s, s.contains(".missing\n (Load file incorrect"));
        assertTrue(s, s.contains("=100000\n ('Timeout' contains invalid input.)"));
    }

    @Test
    public void noPreambleInfos() {
        // An empty list and a list of only unsupported settings both count as having no preamble.
        assertTrue(ScriptUtil.noPreambleInfos(cmds()));
        assertTrue(ScriptUtil.noPreambleInfos(cmds("$COLOR=red")));
        assertFalse(ScriptUtil.noPreambleInfos(cmds("$COLOR=red", "$USER_NAME=a")));
    }

    private static List<ScriptCommand> cmds(String... lines) {
        List<ScriptCommand> l = new ArrayList<>();
        for (String s : lines)
            l.add(new ScriptCommand(s));
        return l;
    }
}
