/*
 * Starts the help server and fetches /CLITool/index.html from the port runServer returns,
 * expecting status 200 and exactly the bytes of res/help/CLITool/index.html on disk.
 */
package com.ericsson.clitool.help;

import static org.junit.Assert.*;

import java.io.*;
import java.net.*;
import java.nio.file.*;
import org.junit.Test;

public class OnlineHelpServerTest {
    @Test
    public void servesTheHelpPage() throws Exception {
        URL url = new URL("http://localhost:" + OnlineHelpServer.runServer() + "/CLITool/index.html");
        byte[] page = Files.readAllBytes(Paths.get("res/help/CLITool/index.html"));
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            try {
                HttpURLConnection c = (HttpURLConnection) url.openConnection();
                assertEquals(200, c.getResponseCode());
                try (InputStream in = c.getInputStream()) {
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    for (int n; (n = in.read()) >= 0;)
                        b.write(n);
                    assertArrayEquals(page, b.toByteArray());
                }
                return;
            } catch (ConnectException e) {
                assertTrue("server did not start", System.currentTimeMillis() < end);
                Thread.sleep(100);
            }
        }
    }
}
