/*
 * Checks that InstallationDataUtil reports the product version and revision found in the packaged
 * release properties, which are read straight from the classpath here for comparison;
 * CLIResourceHelper.init() is called before getInstance().
 */
package com.ericsson.clitool.gui;

import static org.junit.Assert.*;

import com.ericsson.clitool.util.CLIResourceHelper;
import java.io.InputStream;
import java.util.Properties;
import org.junit.Test;

public class InstallationDataUtilTest {
    @Test
    public void productDataComesFromTheReleaseProperties() throws Exception {
        Properties p = new Properties();
        try (InputStream in = getClass().getResourceAsStream("/unpacked/res/config/clitool.release.properties")) {
            p.load(in);
        }
        CLIResourceHelper.init();
        InstallationDataUtil d = InstallationDataUtil.getInstance();
        assertNotNull(d.getProductVersion());
        assertEquals(p.getProperty("PRODUCT_VERSION"), d.getProductVersion());
        assertEquals(p.getProperty("PRODUCT_REVISION"), d.getProductNo());
    }
}
