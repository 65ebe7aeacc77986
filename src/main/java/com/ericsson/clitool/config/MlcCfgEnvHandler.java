package com.ericsson.clitool.config;

import java.util.Properties;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Puts the text of each element of the environment file (cli_cfg.env.xml) into the properties, under the
 * element's name, e.g. browser_path.
 */
public class MlcCfgEnvHandler extends DefaultHandler {

    private final Properties env;

    private final StringBuilder text = new StringBuilder();

    public MlcCfgEnvHandler(Properties env) {
        this.env = env;
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        text.setLength(0);
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        text.append(ch, start, length);
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        String value = text.toString().trim();
        if (value.length() > 0) {
            env.setProperty(qName, value);
        }
        text.setLength(0);
    }
}
