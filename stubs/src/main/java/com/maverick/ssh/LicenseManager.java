/* Stand-in for the Maverick SSH library: declarations only; no licence passes its check. */
package com.maverick.ssh;

public class LicenseManager {
    private static String license;

    private LicenseManager() {
    }

    /** Keeps the text; no text is a valid licence for the stand-in. */
    public static synchronized void addLicense(String text) {
        license = text;
    }
}
