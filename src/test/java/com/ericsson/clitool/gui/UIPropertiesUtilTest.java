/*
 * Tests the settings singleton UIPropertiesUtil: its built-in defaults, how setters followed by
 * store write to the file given to loadProperties, how a loaded file supplies values, and how NE
 * addresses are kept. The instance and its static Properties are shared by every test. The
 * reflective clear therefore runs before and after each test, so each one starts with an empty
 * prop.
 */
package com.ericsson.clitool.gui;

import static org.junit.Assert.*;

import java.awt.*;
import java.io.*;
import java.lang.reflect.Field;
import java.util.*;
import org.junit.*;
import org.junit.rules.TemporaryFolder;

public class UIPropertiesUtilTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private final UIPropertiesUtil ui = UIPropertiesUtil.getInstance();

    @Before
    @After
    public void clear() throws Exception {
        Field f = UIPropertiesUtil.class.getDeclaredField("prop");
        f.setAccessible(true);
        ((Properties) f.get(null)).clear();
    }

    @Test
    public void defaults() {
        assertEquals("60", ui.getTimeout());
        assertTrue(ui.isStopOnErrorEnabled());
        assertEquals("200", ui.getScriptDelay());
        assertEquals(new Dimension(800, 600), ui.getSize());
    }

    @Test
    public void storedSettingsAreWrittenToTheLoadedFile() throws Exception {
        File f = new File(tmp.getRoot(), "ui.properties");
        UIPropertiesUtil.loadProperties(f);
        ui.setTimeout("30");
        ui.setStopOnError(false);
        ui.setScriptDelay("50");
        ui.setSize(new Dimension(1024, 768));
        ui.setForegroundColor(Color.GREEN);
        ui.store("test");
        Properties p = new Properties();
        try (InputStream in = new FileInputStream(f)) {
            p.load(in);
        }
        assertEquals("30", p.getProperty("Timeout"));
        // Stop-on-error is stored as the word disable rather than as false.
        assertEquals("disable", p.getProperty("Stop_On_Error"));
        assertEquals("50", p.getProperty("ScriptDefaulDelay"));
        assertEquals("1024", p.getProperty("Width"));
        assertEquals("768", p.getProperty("Height"));
        // The colour is stored as one integer and read back through new Color(int), which keeps
        // only the RGB bits; this is enough to match the opaque Color.GREEN.
        assertEquals(Color.GREEN, new Color(Integer.parseInt(p.getProperty("Foreground_Color"))));
    }

    @Test
    public void loadedFileGivesItsValues() throws Exception {
        File f = tmp.newFile("ui.properties");
        try (Writer w = new FileWriter(f)) {
            w.write("Timeout=45\nStop_On_Error=disable\nScriptDefaulDelay=10\nWidth=640\nHeight=480\nUser=admin\n");
        }
        UIPropertiesUtil.loadProperties(f);
        assertEquals("45", ui.getTimeout());
        assertFalse(ui.isStopOnErrorEnabled());
        assertEquals("10", ui.getScriptDelay());
        assertEquals(new Dimension(640, 480), ui.getSize());
        assertEquals("admin", ui.getUser());
    }

    @Test
    public void eachNeIsKeptOnce() {
        for (String ne : new String[] {"10.0.0.2", "10.0.0.1", "10.0.0.2", "10.0.0.10", "10.0.0.1"})
            ui.setNe(ne);
        assertEquals("10.0.0.2|10.0.0.1|10.0.0.10", ui.getNe());
        assertEquals(Arrays.asList("10.0.0.1", "10.0.0.10", "10.0.0.2"), ui.readIPList());
    }
}
