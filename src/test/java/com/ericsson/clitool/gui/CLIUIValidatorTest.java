/*
 * Pins the input checks of CLIUIValidator: a timeout passes from 0 to 99999 and fails for 100000,
 * a negative, a word, an empty string or a decimal, and a path passes only when it names an
 * existing file.
 */
package com.ericsson.clitool.gui;

import static org.junit.Assert.*;

import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class CLIUIValidatorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void timeoutBounds() {
        for (String t : new String[] {"0", "60", "99999"})
            assertTrue(t, CLIUIValidator.validTimeout(t));
        for (String t : new String[] {"100000", "-1", "ten", "", "1.5"})
            assertFalse(t, CLIUIValidator.validTimeout(t));
    }

    @Test
    public void fileMustBeAnExistingFile() throws Exception {
        assertTrue(CLIUIValidator.validFile(tmp.newFile("a.txt").getPath()));
        // The temporary folder exists but is a directory, so it must be rejected.
        assertFalse(CLIUIValidator.validFile(tmp.getRoot().getPath()));
        assertFalse(CLIUIValidator.validFile(tmp.getRoot().getPath() + "/missing.txt"));
    }
}
