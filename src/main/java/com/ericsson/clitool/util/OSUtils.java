/*
 * Classifies the running operating system once, when the class loads, from the os.name system
 * property. The result is exposed as one of the integer constants through getOS and the isX
 * checks.
 */
package com.ericsson.clitool.util;

import no.dravivio.common.Logger;

public class OSUtils {
    public final static int UNKNOWN = -1;
    public final static int WINDOWS = 0;
    public final static int SOLARIS = 1;
    public final static int LINUX = 2;
    public final static int MAC = 3;
    public final static int HPUX = 4;

    /**
     * Stays UNKNOWN when os.name matches none of the prefixes below, and then every isX method
     * returns false.
     */
    private static int os = UNKNOWN;
    private static Logger logger = Logger.getLogger();

    private OSUtils() {
    }

    static {
        String osName = System.getProperty("os.name");
        String osArch = System.getProperty("os.arch");
        logger.debug("OS name: " + osName + " - OS arch:" + osArch);
        // Matching is by prefix, so "Windows 10" and "Windows Server" both map to WINDOWS, and
        // either "Solaris" or "SunOS" maps to SOLARIS.
        if (osName.startsWith("Windows")) {
            os = WINDOWS;
        } else if (osName.startsWith("Solaris") || osName.startsWith("SunOS")) {
            os = SOLARIS;
        } else if (osName.startsWith("Linux")) {
            os = LINUX;
        } else if (osName.startsWith("Mac")) {
            os = MAC;
        } else if (osName.startsWith("HP-UX")) {
            os = HPUX;
        }
    }

    public static boolean isHPUX() {
        return os == HPUX;
    }

    public static boolean isSolaris() {
        return os == SOLARIS;
    }

    public static boolean isWindows() {
        return os == WINDOWS;
    }

    public static boolean isLinux() {
        return os == LINUX;
    }

    public static boolean isMac() {
        return os == MAC;
    }

    public static int getOS() {
        return os;
    }
}
