package com.lanledor.profile.ide.utils;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.XMLReader;

/**
 * Makes the SAX readers that parse the library files.
 */
public class XML {

    public static XMLReader makeXMLReader() throws Exception {
        return SAXParserFactory.newInstance().newSAXParser().getXMLReader();
    }
}
