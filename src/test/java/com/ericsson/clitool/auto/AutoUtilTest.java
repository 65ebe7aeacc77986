/*
 * Tests the static helpers of AutoUtil: recognising a complete response for each PromptType by its
 * last line, finding error lines, swapping the expected host name in prompts and restoring it,
 * checking IP address syntax, and detecting the protocol of a CliNode listening on local port 23.
 * The @After restore puts the default prompt back, so a test that calls resetPrompt cannot leave
 * its prompt for the next one.
 */
package com.ericsson.clitool.auto;

import static org.junit.Assert.*;

import clinode.CliNode;
import com.ericsson.clitool.auto.AutoExecutor.DisplayType;
import com.ericsson.clitool.auto.AutoExecutor.PromptType;
import java.util.concurrent.*;
import org.junit.*;

public class AutoUtilTest {
    @After
    public void restore() {
        AutoUtil.restoreDefaultPrompt();
    }

    @Test
    public void promptsAreJudgedOnTheLastLine() {
        assertTrue(AutoUtil.isResponseComplete("show version\r\nnode# ", PromptType.Command));
        assertTrue(AutoUtil.isResponseComplete("x\r\nnode(config)#", PromptType.Command));
        // A prompt followed by more output is not complete: only the last line counts.
        assertFalse(AutoUtil.isResponseComplete("node#\r\nsoftware version 1.0\r\n", PromptType.Command));
        assertTrue(AutoUtil.isResponseComplete("\r\nPassword: ", PromptType.Password));
        // The password prompt is on an earlier line and a command prompt is last, so the Password
        // kind is not met.
        assertFalse(AutoUtil.isResponseComplete("Password:\r\nnode>", PromptType.Password));
        assertTrue(AutoUtil.isResponseComplete("\r\nUser:", PromptType.CentralizedUser));
        for (String s : new String[] {"\r\nUser:", "\r\nPassword:", "enable\r\nnode>"})
            assertTrue(s, AutoUtil.isResponseComplete(s, PromptType.PasswordOrCommand));
        // Rejected here: the busy message, a lone ">" without a host name, and a prompt that is
        // not on the last line.
        for (String s : new String[] {"CLI master busy, Please try again later\r\n", ">", "node#\r\nversion"})
            assertFalse(s, AutoUtil.isResponseComplete(s, PromptType.PasswordOrCommand));
    }

    @Test
    public void errorsAreFoundInResponses() {
        Response r = AutoUtil.checkResponse("foo\r\n% ERROR: Invalid input detected\r\nnode#");
        assertEquals(PromptType.Error, r.getPromptType());
        assertEquals(DisplayType.ErrorMessage, r.getDisplayType());
        // The matched data of an error response starts at the error line, not at the start of the
        // response.
        assertTrue(r.getMatchedData().startsWith("% ERROR: Invalid input detected"));
        r = AutoUtil.checkResponse("CLI node stand-in, software version 1.0\r\nnode#");
        assertNotEquals(PromptType.Error, r.getPromptType());
        assertEquals(DisplayType.NormalResponse, r.getDisplayType());
    }

    @Test
    public void promptCanBeResetAndRestored() {
        AutoUtil.resetPrompt("lab1");
        // After resetPrompt, a command prompt must carry "lab1", and the old "node#" prompt no
        // longer counts.
        assertTrue(AutoUtil.isResponseComplete("x\r\nlab1(config)#", PromptType.PasswordOrCommand));
        assertFalse(AutoUtil.isResponseComplete("x\r\nnode#", PromptType.PasswordOrCommand));
        AutoUtil.restoreDefaultPrompt();
        assertTrue(AutoUtil.isResponseComplete("x\r\nnode#", PromptType.PasswordOrCommand));
    }

    @Test
    public void ipAddresses() {
        for (String ip : new String[] {"127.0.0.1", "10.20.30.255", "::1", "fe80::1:2", "2001:db8:0:0:0:0:2:1"})
            assertTrue(ip, AutoUtil.isWellFormedIPAddress(ip));
        // Rejected: an octet over 255, three octets, a host name, nine IPv6 groups, a triple colon
        // and the empty string.
        for (String ip : new String[] {"256.1.1.1", "1.2.3", "node", "1:2:3:4:5:6:7:8:9", "fe80:::1", ""})
            assertFalse(ip, AutoUtil.isWellFormedIPAddress(ip));
    }

    @Test
    public void protocolIsTelnetWhenPort23Answers() throws Exception {
        // The node listens on port 23 with passwords "view" and "enable"; false is the
        // centralized-login flag, as in SessionTest.
        CliNode node = new CliNode(23, "view", "enable", false);
        node.start();
        try {
            assertEquals("telnet://127.0.0.1:23", protocol().toString());
        } finally {
            node.stop();
        }
    }

    @Test
    public void protocolFailsWhenNothingListens() throws Exception {
        try {
            // With nothing listening, the detection must end in an ExecutionException carrying a
            // cause, not a TimeoutException from f.get.
            fail("got " + protocol());
        } catch (ExecutionException e) {
            assertNotNull(e.getCause()); // thrown, not timed out
        }
    }

    private static Object protocol() throws Exception {
        // Detection runs on its own executor so that a hanging lookup fails the test after 15
        // seconds instead of blocking it.
        Future<?> f = Executors.newSingleThreadExecutor().submit(() -> AutoUtil.getInstance().getProtocol("127.0.0.1"));
        return f.get(15, TimeUnit.SECONDS);
    }
}
