/*
 * Checks that a closed connector stops reading terminal keys, so every key typed afterwards
 * reaches the next connector's output instead of being consumed by the first.
 */
package com.ericsson.clitool.connection;

import static com.ericsson.clitool.gui.CLIConnectTest.waitFor;
import static org.junit.Assert.*;

import com.sshtools.terminal.emulation.TerminalEmulation;
import java.io.ByteArrayOutputStream;
import java.util.stream.Stream;
import org.junit.Test;

public class CLIIOStreamConnectorTest {
    @Test
    public void closedConnectorLeavesTheKeysToTheNextOne() throws Exception {
        TerminalEmulation em = new TerminalEmulation("ansi");
        ByteArrayOutputStream first = new ByteArrayOutputStream(), second = new ByteArrayOutputStream();
        CLIIOStreamConnector c1 = new CLIIOStreamConnector(), c2 = new CLIIOStreamConnector();
        c1.connect(em.getTerminalInputStream(), first, "first sending thread");
        // A thread named like the first connector in the WAITING state means it is blocked waiting
        // for keys, so the close happens while it is mid-read.
        assertTrue("not waiting for keys", waitFor(() -> threads().anyMatch(t -> t.getState() == Thread.State.WAITING), 5000));
        c1.close();
        assertTrue("thread still running", waitFor(() -> !threads().findAny().isPresent(), 5000));
        c2.connect(em.getTerminalInputStream(), second, "second sending thread");
        em.typeString("abc\r");
        // The first stream must stay empty: a leftover reader would otherwise take some of these
        // keys.
        assertTrue(waitFor(() -> second.toString().equals("abc\r"), 5000));
        assertEquals("", first.toString());
        c2.close();
    }

    /**
     * Scans every live thread by name, so it also works after the connector has dropped its
     * reference.
     */
    private static Stream<Thread> threads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("first sending thread"));
    }
}
