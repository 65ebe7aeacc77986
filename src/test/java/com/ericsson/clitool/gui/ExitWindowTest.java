package com.ericsson.clitool.gui;

import static com.ericsson.clitool.gui.CLIConnectTest.*;
import static org.junit.Assert.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Permission;
import java.util.Properties;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.Test;

/** Exit (closing the window) in a JVM of its own: it ends with System.exit, caught by a SecurityManager. */
public class ExitWindowTest {

    @Test
    @SuppressWarnings("removal")
    public void exitAsksAndSavesTheSettings() throws Exception {
        HOME.mkdirs();
        File store = new File(HOME, ".clitool.properties");
        // Deleting the file first gives the No case its meaning: the later
        // assertFalse(store.exists()) then proves that declining wrote nothing.
        store.delete();
        CLIConnect.main(new String[] {"-host", "127.0.0.1"});
        await("frame shown", () -> CLIConnect.getInstance() != null && CLIConnect.getInstance().getFrame().isShowing());
        app = CLIConnect.getInstance();
        JFrame frame = app.getFrame();
        Rectangle place = new Rectangle(31, 42, 640, 480);
        // the window system may report the window's first place late: put it there until it stays there
        await("window placed", () -> {
            edt(() -> frame.setBounds(place));
            return !waitFor(() -> !frame.getBounds().equals(place), 500);
        });
        // The timeout is changed after the window is up, so the 77 checked at the end shows that a
        // change made at run time reaches the stored file.
        UIPropertiesUtil.getInstance().setTimeout("77");
        Runnable close = () -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));

        SwingUtilities.invokeLater(close);
        answer("Exit Warning", "No");
        assertTrue(frame.isShowing());
        assertFalse(store.exists());

        int[] exit = {-1};
        SecurityManager old = System.getSecurityManager();
        // checkPermission allows everything so Swing and file access keep working; only checkExit
        // is changed, to record the status and refuse the exit.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) {
            }

            public void checkExit(int status) {
                exit[0] = status;
                throw new SecurityException("exit refused by the test");
            }
        });
        try {
            SwingUtilities.invokeLater(close);
            answer("Exit Warning", "Yes");
            await("exit", () -> exit[0] == 0);
        } finally {
            System.setSecurityManager(old);
        }
        assertFalse(frame.isDisplayable());
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(store)) {
            p.load(in);
        } finally {
            store.delete(); // the other test classes start from the defaults
        }
        assertEquals(new Point(31, 42), new Point(Integer.parseInt(p.getProperty("Location_X")),
            Integer.parseInt(p.getProperty("Location_Y"))));
        assertEquals("640", p.getProperty("Width"));
        assertEquals("480", p.getProperty("Height"));
        assertEquals("77", p.getProperty("Timeout"));
    }
}
