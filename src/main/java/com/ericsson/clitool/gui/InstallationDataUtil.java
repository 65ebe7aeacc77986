package com.ericsson.clitool.gui;

import com.ericsson.clitool.util.CLIResourceHelper;
import com.ericsson.clitool.util.OSUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import no.dravivio.common.Logger;

/**
 * Static access to the release configuration properties, loaded once per class.
 */
public final class InstallationDataUtil {

  private static Properties prop = new Properties();

  private static final String PROD_VERSION_KEY = "PRODUCT_VERSION";

  private static final String BUILD_ANNUAL_KEY = "BUILD_ANNUAL";

  private static final String RELEASE_VERSION_KEY = "RELEASE_VERSION";

  private static final String PROD_REVISION_KEY = "PRODUCT_REVISION";

  private static final String WEBSITE_KEY = "WEBSITE";

  private static final String LOOK_AND_FEEL_KEY = "LOOK_AND_FEEL";

  private static InstallationDataUtil instance;

  private static final Logger logger = Logger.getLogger();

  private InstallationDataUtil() {
  }

  /**
   * Get Installation Data Util via singleton
   * @return InstallationDataUtil
   */
  public static synchronized InstallationDataUtil getInstance() {
    // The instance is set and loaded under the class lock. If loading fails it is not retried, and
    // every getter returns null.
    if (instance == null) {
      instance = new InstallationDataUtil();
      load();
    }
    return instance;
  }

  /**
   * Get product version
   * @return String of product version
   */
  public String getProductVersion() {
    return getProperties(PROD_VERSION_KEY);
  }

  /**
   * Get release version
   * @return String of release version
   */
  public String getReleaseVersion() {
    return getProperties(RELEASE_VERSION_KEY);
  }

  /**
   * Get product revision
   * @return String of product revision
   */
  public String getProductNo() {
    return getProperties(PROD_REVISION_KEY);
  }

  /**
   * Get web site
   * @return String of web site
   */
  public String getWebsite() {
    return getProperties(WEBSITE_KEY);
  }

  /**
   * Get build annual
   * @return String of build annual
   */
  public String getBuildAnnual() {
    return getProperties(BUILD_ANNUAL_KEY);
  }

  /**
   * Get look and feel
   * @return String of look and feel
   */
  public String getLookAndFeel() {
    // Outside Windows this always returns GTK, whatever the property says.
    if (!OSUtils.isWindows()) {
      return "com.sun.java.swing.plaf.gtk.GTKLookAndFeel";
    }
    return getProperties(LOOK_AND_FEEL_KEY);
  }

  /**
   * Get product properties
   * @param key
   * @return String of properties
   */
  private String getProperties(String key) {
    // A null key is rejected, while a key missing from the file returns null.
    if (key == null) {
      throw new IllegalArgumentException("Argument key is empty");
    }
    return prop.getProperty(key);
  }

  private static void load() {
    // The stream is closed by try-with-resources. An IOException is only logged at debug level,
    // leaving the properties empty.
    try (InputStream in = CLIResourceHelper.getInstance().getReleaseCfg()) {
      prop.load(in);
    }
    catch (IOException e) {
      logger.debug(e);
    }
  }

}
