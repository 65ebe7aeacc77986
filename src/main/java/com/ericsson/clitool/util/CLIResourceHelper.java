/*
 * Finds the tool's icons, images, release properties and environment settings. Each item is looked
 * up first on the system class loader under an "unpacked/" prefix, and otherwise as a file path
 * relative to the working directory. init creates the single instance and decides whether the tool
 * runs standalone by checking whether a host application class can be loaded. getInstance returns
 * that instance only after init has run. The standalone flag then selects the help path and the
 * environment XML file, and getDefaultWebBrowser reads its value from the parsed environment.
 */
package com.ericsson.clitool.util;

import com.ericsson.clitool.config.MlcCfgEnvHandler;
import com.ericsson.clitool.config.XmlConfigLoader;

import java.awt.Image;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import no.dravivio.common.Logger;

import org.eclipse.jetty.util.resource.Resource;
import org.xml.sax.SAXException;

public class CLIResourceHelper {
    /**
     * Stays null until init runs, so getInstance returns null if called before init.
     */
    private static CLIResourceHelper instance;
    private static Logger logger = Logger.getLogger();
    private boolean isStandAlone = false;

    private CLIResourceHelper() {

    }

    /**
     * Synchronized and guarded by the null check, so repeated or concurrent calls build one
     * instance and run the class probe once.
     */
    public static synchronized void init() {
        if (instance == null) {
            instance = new CLIResourceHelper();
            try {
                // Only whether this class loads matters: if it loads, the tool is hosted; if
                // ClassNotFoundException is thrown, it is marked standalone.
                Class.forName("com.ericsson.mlne.im.MLNE");
                instance.isStandAlone = false;

            } catch (ClassNotFoundException e) {
                instance.isStandAlone = true;
                logger.debug("Running CLITool in standalone version", e);
            }
        }
    }

    public synchronized static CLIResourceHelper getInstance() {
        return instance;
    }

    /**
     * The classpath copy is used when present. Otherwise, or when decoding it throws IOException,
     * the fallback path is passed to ImageIcon as a file name.
     */
    private ImageIcon getResourceAsIcon(String fromSrc, String fromRes) {
        // try-with-resources closes the classpath stream once ImageIO has decoded it.
        try (InputStream is = ClassLoader.getSystemClassLoader().getResourceAsStream(fromSrc);) {
            if (is != null) {
                return new ImageIcon(ImageIO.read(is));
            } else {
                return new ImageIcon(fromRes);
            }
        } catch (IOException e) {
            logger.error(e);
            return new ImageIcon(fromRes);
        }
    }

    /**
     * Unlike the icon loader, this returns the stream still open, so the caller must close it. If
     * neither the resource nor the file exists, the error is logged and null is returned.
     */
    private InputStream getResourceAsStream(String fromSrc, String fromRes) {
        InputStream is = ClassLoader.getSystemClassLoader().getResourceAsStream(fromSrc);
        if (is != null) {
            return is;
        } else {
            try {
                is = new FileInputStream(new File(fromRes));
            } catch (FileNotFoundException e) {
                logger.error("Can't load file " + fromRes, e);
            }
            return is;
        }
    }

    public ImageIcon getScriptIcon() {
        return getResourceAsIcon("unpacked/res/icons/16x16/script.png", "../res/icons/16x16/script.png");
    }

    public ImageIcon getLogIcon() {
        return getResourceAsIcon("unpacked/res/icons/16x16/log.png", "../res/icons/16x16/log.png");
    }

    public ImageIcon getExitIcon() {
        return getResourceAsIcon("unpacked/res/icons/16x16/exit.png", "../res/icons/16x16/exit.png");
    }

    public ImageIcon getReconnectIcon() {
        return getResourceAsIcon("unpacked/res/icons/16x16/reconnect.png", "../res/icons/16x16/reconnect.png");
    }

    public ImageIcon getExecuteIcon() {
        return getResourceAsIcon("unpacked/res/icons/16x16/execute.png", "../res/icons/16x16/execute.png");
    }

    public ImageIcon getCancelExecuteIcon() {
        return getResourceAsIcon("unpacked/res/icons/16x16/cancel_execution.png", "../res/icons/16x16/cancel_execution.png");
    }

    public ImageIcon getFontIcon() {
        return getResourceAsIcon("unpacked/res/icons/16x16/font.png", "../res/icons/16x16/font.png");
    }

    public ImageIcon getSettingsIcon() {
        return getResourceAsIcon("unpacked/res/icons/16x16/settings.png", "../res/icons/16x16/settings.png");
    }

    public ImageIcon getAboutIcon() {
        return getResourceAsIcon("unpacked/res/icons/16x16/about.png", "../res/icons/16x16/about.png");
    }

    public ImageIcon getHelpIcon() {
        return getResourceAsIcon("unpacked/res/icons/16x16/help.png", "../res/icons/16x16/help.png");
    }

    public ImageIcon getAboutImage() {
        return getResourceAsIcon("unpacked/res/images/icons/LogonBlue.gif", "../res/images/icons/LogonBlue.gif");
    }

    public Image getLogoImage() {
        return getResourceAsIcon("unpacked/res/icons/48x48/CLITool.png", "../res/icons/48x48/CLITool.png").getImage();
    }

    public ImageIcon getConnectedIcon() {
        return getResourceAsIcon("unpacked/res/images/icons/tiny/Connected.gif", "../res/images/icons/tiny/Connected.gif");
    }

    public ImageIcon getDisconnectedIcon() {
        return getResourceAsIcon("unpacked/res/images/icons/tiny/Disconnected.gif", "../res/images/icons/tiny/Disconnected.gif");
    }

    public InputStream getReleaseCfg() {
        return getResourceAsStream("unpacked/res/config/clitool.release.properties", "../res/config/clitool.release.properties");
    }

    public String getHelpBasePath() {
        return isStandAlone ? "res/help/" : "../res/help/";
    }

    public String getDefaultWebBrowser() {
        Properties env = getMLCEnv();
        return env.getProperty("browser_path");
    }

    public Properties getMLCEnv() {
        Properties env = new Properties();
        // Standalone runs read cli_cfg.env.xml under res/config. Hosted runs read the MLCraft file
        // one directory up. Both paths are resolved against the working directory.
        String envPath = isStandAlone ? "res/config/cli_cfg.env.xml" : "../res/config/MLCraft_cfg.env.xml";
        // The handler stores entries into env while the loader parses, so env is what gets
        // returned.
        XmlConfigLoader envLoader = new XmlConfigLoader(new MlcCfgEnvHandler(env));

        try {
            envLoader.parse(Resource.newResource(envPath).getInputStream());
        } catch (SAXException| IOException e) {
            logger.error(e);
        }

        return env;
    }

    public boolean isStandAlone() {
        return isStandAlone;
    }
}
