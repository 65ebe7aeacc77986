/*
 * Keeps user settings as strings in one static Properties object reached through a single shared
 * instance. Getters return a fixed default when a key is absent, and setters change only the
 * in-memory copy. loadProperties records the file and merges its entries into the current ones,
 * and store writes every entry back to that same file. store therefore needs loadProperties to
 * have been called first; otherwise the file is null and creating the output stream throws
 * NullPointerException.
 */
package com.ericsson.clitool.gui;

import com.ericsson.clitool.util.OSUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import no.dravivio.common.Logger;

/**
 * Read and store user defined settings
 * 
 */
public final class UIPropertiesUtil {

    /**
     * Static, so every caller of getInstance works on the same entries; the instance itself holds
     * no state.
     */
    private static Properties prop = new Properties();

    private static UIPropertiesUtil instance = new UIPropertiesUtil();

    /**
     * Set by loadProperties even when reading fails, so a later store creates the file at that
     * path.
     */
    private static File storeFile = null;

    private static final String NE_KEY = "NE_IP_ADDRESS";

    private static final String USER_KEY = "User";

    private static final String TIMEOUT_KEY = "Timeout";

    private static final String DEFAULT_SCRIPT_DELAY_KEY = "ScriptDefaulDelay";

    private static final String STOP_ON_ERROR_KEY = "Stop_On_Error";

    private static final String FONT_NAME_KEY = "Font_Name";

    private static final String FONT_SIZE_KEY = "Font_Size";

    private static final String FONT_ISBOLD_KEY = "Font_IsBold";

    private static final String FONT_ISITALIC_KEY = "Font_IsItalic";

    private static final String FOREGROUND_COLOR_KEY = "Foreground_Color";

    private static final String BACKGROUND_COLOR_KEY = "Background_Color";

    private static final String LOG_FILE_DIR = "Log_File_Dir";

    private static final String LOCATION_X = "Location_X";

    private static final String LOCATION_Y = "Location_Y";

    private static final String WIDTH = "Width";

    private static final String HEIGHT = "Height";

    private static final Logger logger = Logger.getLogger();

    private UIPropertiesUtil() {
        // private default constructor for singleton pattern
    }

    public String getFontName() {
        // The default font depends on the operating system and is not written back when used.
        return getProperties(FONT_NAME_KEY, OSUtils.isWindows() ? "Courier New" : "Monospaced");
    }

    public void setFontName(String fontName) {
        setProperties(FONT_NAME_KEY, fontName);
    }

    public int getFontSize() {

        // Integer.valueOf throws NumberFormatException if the stored text is not an integer.
        return Integer.valueOf(getProperties(FONT_SIZE_KEY, "14"));
    }

    public void setFontSize(int fontSize) {
        setProperties(FONT_SIZE_KEY, "" + fontSize);
    }

    public boolean getFontIsBold() {

        return Boolean.valueOf(getProperties(FONT_ISBOLD_KEY, "false"));
    }

    public void setFontIsBold(boolean isBold) {
        setProperties(FONT_ISBOLD_KEY, Boolean.toString(isBold));
    }

    public boolean getFontIsItalic() {

        return Boolean.valueOf(getProperties(FONT_ISITALIC_KEY, "false"));
    }

    public void setFontIsItalic(boolean isItalic) {
        setProperties(FONT_ISITALIC_KEY, Boolean.toString(isItalic));
    }

    public Color getForegroundColor() {
        String fgColor = getProperties(FOREGROUND_COLOR_KEY);
        // Colours are stored as the signed int from getRGB; white, for example, is -1. new
        // Color(int) keeps only the low 24 bits and makes the colour opaque.
        return (fgColor == null) ? Color.WHITE : new Color(Integer.valueOf(fgColor));
    }

    public void setForegroundColor(Color foregroundColor) {
        setProperties(FOREGROUND_COLOR_KEY, "" + foregroundColor.getRGB());
    }

    public Color getBackgroundColor() {
        String bgColor = getProperties(BACKGROUND_COLOR_KEY);
        return (bgColor == null) ? Color.BLACK : new Color(Integer.valueOf(bgColor));
    }

    public void setBackgroundColor(Color backgroundColor) {
        setProperties(BACKGROUND_COLOR_KEY, "" + backgroundColor.getRGB());
    }

    /**
     * Keeps a pipe-separated list without duplicates. Starting from "ne1", calling setNe("ne2")
     * gives "ne1|ne2", and calling setNe("ne1") leaves it unchanged.
     */
    public void setNe(String ne) {
        String currentNE = getNe();
        if (currentNE != null) {
            if (!Arrays.asList(currentNE.split("\\|")).contains(ne)) {
                setProperties(NE_KEY, getNe() + "|" + ne);
            }
        } else {
            setProperties(NE_KEY, ne);
        }
    }

    public String getNe() {
        return getProperties(NE_KEY);
    }

    public void setUser(String user) {
        setProperties(USER_KEY, user);
    }

    public String getUser() {
        return getProperties(USER_KEY);
    }

    public void setTimeout(String timeout) {
        setProperties(TIMEOUT_KEY, timeout);
    }

    public void setScriptDelay(String delay) {
        setProperties(DEFAULT_SCRIPT_DELAY_KEY, delay);
    }

    public String getTimeout() {
        String val = getProperties(TIMEOUT_KEY);
        return val == null ? "60" : val;
    }

    public void setStopOnError(boolean isEnable) {
        setProperties(STOP_ON_ERROR_KEY, isEnable ? "enable" : "disable");
    }

    public boolean isStopOnErrorEnabled() {
        // Only the exact value "disable" turns the flag off, so an absent key or any other text
        // reads as enabled.
        return !"disable".equals(getProperties(STOP_ON_ERROR_KEY));
    }

    public void setLogFileDir(String dir) {
        setProperties(LOG_FILE_DIR, dir);
    }

    public String getLogFileDir() {
        return getProperties(LOG_FILE_DIR);
    }

    public Point getLocation() {
        // An absent key becomes 0; a stored value that is not an integer makes parseInt throw.
        int x = Integer.parseInt(getProperties(LOCATION_X) == null ? "0" : getProperties(LOCATION_X));
        int y = Integer.parseInt(getProperties(LOCATION_Y) == null ? "0" : getProperties(LOCATION_Y));
        return new Point(x, y);
    }

    public Dimension getSize() {
        int w = Integer.parseInt(getProperties(WIDTH) == null ? "800" : getProperties(WIDTH));
        int h = Integer.parseInt(getProperties(HEIGHT) == null ? "600" : getProperties(HEIGHT));
        return new Dimension(w, h);
    }

    public void setSize(Dimension size) {
        setProperties(WIDTH, String.valueOf(size.width));
        setProperties(HEIGHT, String.valueOf(size.height));
    }

    public static UIPropertiesUtil getInstance() {
        return instance;
    }

    /**
     * Locks on the class. Properties.load adds or overwrites keys without clearing the old ones,
     * and read errors are only logged.
     */
    public static synchronized void loadProperties(File file) {
        storeFile = file;
        try (FileInputStream in = new FileInputStream(storeFile)) {
            prop.load(in);
        } catch (FileNotFoundException e) {
            logger.error(file + " not found.", e);
        } catch (IOException e) {
            logger.error(e);
        }

    }

    private void setProperties(String key, String value) {
        prop.setProperty(key, value);
    }

    private String getProperties(String key) {
        if (key == null) {
            // Rejects a null key before Properties is reached.
            throw new IllegalArgumentException("Argument key is empty");
        }
        return prop.getProperty(key);
    }

    private String getProperties(String key, String defaultVal) {
        if (key == null) {
            throw new IllegalArgumentException("Argument key is empty");
        }
        return prop.getProperty(key, defaultVal);
    }

    /**
     * Writes all entries with the given header comment; failures are logged, not thrown.
     */
    public void store(String comments) {
        try (FileOutputStream out = new FileOutputStream(storeFile)) {
            prop.store(out, comments);
        } catch (FileNotFoundException e) {
            logger.error(storeFile + " not found.", e);
        } catch (IOException e) {
            logger.error(e);
        }

    }

    public void setLocation(Point loc) {
        setProperties(LOCATION_X, String.valueOf(loc.x));
        setProperties(LOCATION_Y, String.valueOf(loc.y));

    }

    public List<String> readIPList() {
        List<String> ips = new ArrayList<String>();
        String ipStr = getNe();
        if (ipStr != null) {
            // Arrays.asList gives a fixed-size list backed by the split array, so callers cannot
            // add to or remove from it; with no stored value an empty ArrayList is returned
            // instead.
            ips = Arrays.asList(ipStr.split("\\|"));
        }
        // Sorts in place in natural string order, so "ne10" comes before "ne2".
        Collections.sort(ips);
        return ips;
    }

    public String getScriptDelay() {
        String delay = getProperties(DEFAULT_SCRIPT_DELAY_KEY);
        if (delay == null) {
            delay = "200";
        }
        // Writes the value back, so after the first read the key exists with "200" and is saved by
        // the next store.
        setScriptDelay(delay);
        return delay;
    }
}
