package com.ericsson.clitool.config;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads an XML configuration file with SAX into the given handler.
 */
public class XmlConfigLoader {

    private final DefaultHandler handler;

    public XmlConfigLoader(DefaultHandler handler) {
        this.handler = handler;
    }

    /**
     * Parse the stream with the handler, then close the stream.
     * @param in the XML document
     * @throws SAXException when the document is not well formed
     * @throws IOException when the stream cannot be read
     */
    public void parse(InputStream in) throws SAXException, IOException {
        try {
            SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
        } catch (ParserConfigurationException e) {
            throw new SAXException(e);
        } finally {
            in.close();
        }
    }
}
