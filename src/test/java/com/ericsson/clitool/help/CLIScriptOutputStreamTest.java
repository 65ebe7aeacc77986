/*
 * Checks the log rollover of CLIScriptOutputStream using 1 MB writes. A write that finds the log
 * already at one megabyte or more first moves it to .1, and the old .1 to .2. A stream opened with
 * true appends to the existing log.
 */
package com.ericsson.clitool.help;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class CLIScriptOutputStreamTest {
    private static final int MB = 1024 * 1024;
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void logRollsOverAtOneMegabyte() throws Exception {
        File log = tmp.newFile("session.log");
        CLIScriptOutputStream out = new CLIScriptOutputStream(log, false);
        byte[] first = fill('a'), second = fill('c');
        out.write(first);
        assertFalse(new File(log.getPath() + ".1").exists());
        out.write("b".getBytes());
        assertArrayEquals(first, read(log.getPath() + ".1"));
        assertEquals("b", new String(read(log.getPath())));
        out.write(second);
        out.write('d');
        assertEquals("d", new String(read(log.getPath())));
        assertArrayEquals(first, read(log.getPath() + ".2"));
        byte[] one = read(log.getPath() + ".1");
        // The 1 MB block went into a log holding only b without a rollover, so that file grew to
        // MB + 1 bytes; only the next write, d, rolled it.
        assertEquals(MB + 1, one.length);
        assertEquals('b', one[0]);
        assertEquals('c', one[MB]);
        out.close();
        out = new CLIScriptOutputStream(log, true); // the next session appends
        out.write('e');
        out.close();
        assertEquals("de", new String(read(log.getPath())));
    }

    private static byte[] fill(char c) {
        byte[] b = new byte[MB];
        Arrays.fill(b, (byte) c);
        return b;
    }

    private static byte[] read(String path) throws Exception {
        return Files.readAllBytes(new File(path).toPath());
    }
}
