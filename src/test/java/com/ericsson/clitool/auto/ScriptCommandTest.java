/*
 * Tests how ScriptCommand classifies one script line and which params it exposes for each kind.
 * Going by the assertions, '#' and '!' start comments, '$' a preamble setting, '&' a meta-command,
 * and other text a normal command. params[0] holds the trimmed command or keyword and params[1]
 * the value, with "NA" where there is none or where it is rejected.
 */
package com.ericsson.clitool.auto;

import static org.junit.Assert.*;

import com.ericsson.clitool.auto.ScriptCommand.*;
import org.junit.Test;

public class ScriptCommandTest {
    @Test
    public void commandKinds() {
        assertEquals(CommandType.Comment, new ScriptCommand("# note").getCommandType());
        assertEquals(CommandType.Comment, new ScriptCommand("! note").getCommandType());
        assertEquals(CommandType.PreambleInfo, new ScriptCommand("$USER_NAME=x").getCommandType());
        assertEquals(CommandType.MetaCommand, new ScriptCommand("&TOP_LEVEL").getCommandType());
        ScriptCommand c = new ScriptCommand("  show version ");
        assertEquals(CommandType.NormalCommand, c.getCommandType());
        assertEquals("show version", c.getParams()[0]);
        assertTrue(c.isValid());
        // A line starting with a digit is NotSupported and invalid; a blank line is invalid too.
        c = new ScriptCommand("1show");
        assertEquals(CommandType.NotSupported, c.getCommandType());
        assertFalse(c.isValid());
        assertFalse(new ScriptCommand("  ").isValid());
    }

    @Test
    public void metaCommands() {
        // The EXPECT text may be double-quoted, single-quoted or bare; each form yields the same
        // unquoted text in params[1].
        for (String s : new String[] {"&EXPECT \"lab1(config)#\"", "&EXPECT 'lab1(config)#'", "&EXPECT lab1(config)#"}) {
            ScriptCommand c = new ScriptCommand(s);
            assertEquals(MetaCommandType.EXPECT, c.getMetaCmdType());
            assertEquals(s, "lab1(config)#", c.getParams()[1]);
        }
        meta("&TIMEOUT 30", MetaCommandType.TIMEOUT, "TIMEOUT", "30");
        // TIMEOUT and DELAY take plain digits only: "3s", like the unknown PAUSE, gives
        // NotSupported with both params "NA".
        meta("&TIMEOUT 3s", MetaCommandType.NotSupported, "NA", "NA");
        // For TOP_LEVEL, params[0] is "^Z" rather than the keyword.
        meta("&TOP_LEVEL", MetaCommandType.TOP_LEVEL, "^Z", "NA");
        meta("&DELAY 1500", MetaCommandType.DELAY, "DELAY", "1500");
        meta("&PAUSE 1", MetaCommandType.NotSupported, "NA", "NA");
    }

    @Test
    public void preambles() {
        // Spaces around '=' are trimmed from the value.
        pre("$NE_IP_ADDRESS = 10.1.2.3", PreambleType.IP, "10.1.2.3", true);
        pre("$NE_IP_ADDRESS=fe80::1", PreambleType.IP, "fe80::1", true);
        // The out-of-range address is still parsed into params[1]; only isValid turns false, so
        // parsing and validity are judged apart.
        pre("$NE_IP_ADDRESS=10.1.2.300", PreambleType.IP, "10.1.2.300", false);
        pre("$USER_NAME=admin", PreambleType.USER_NAME, "admin", true);
        pre("$VIEW_USER_PASSWORD=v1", PreambleType.VIEW_PWD, "v1", true);
        pre("$PASSWORD=p1", PreambleType.PWD, "p1", true);
        pre("$LOG_FILE=/tmp/a.log", PreambleType.LOG_FILE, "/tmp/a.log", true);
        pre("$DEFAULT_TIMEOUT=30", PreambleType.TIMEOUT, "30", true);
        // A non-numeric timeout gives "NA" as its value yet leaves the line valid, as does the
        // unsupported $COLOR.
        pre("$DEFAULT_TIMEOUT=30s", PreambleType.TIMEOUT, "NA", true);
        pre("$COLOR=red", PreambleType.NotSupported, "NA", true);
    }

    private static void meta(String line, MetaCommandType t, String p0, String p1) {
        ScriptCommand c = new ScriptCommand(line);
        assertEquals(line, t, c.getMetaCmdType());
        // Meta-commands must expose exactly two params, keyword or sent text first, then the
        // argument.
        assertArrayEquals(line, new String[] {p0, p1}, c.getParams());
    }

    private static void pre(String line, PreambleType t, String p1, boolean valid) {
        ScriptCommand c = new ScriptCommand(line);
        assertEquals(line, t, c.getPreambleType());
        assertEquals(line, p1, c.getParams()[1]);
        assertEquals(line, valid, c.isValid());
    }
}
