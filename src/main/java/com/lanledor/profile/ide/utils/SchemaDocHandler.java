/*
 * Collects, during a SAX parse, the properties of the one class whose name attribute matches the
 * given name, ignoring case. startElement decides whether parsing is inside that class and clears
 * the per-property fields. characters gathers the text, and endElement stores the trimmed text in
 * the field its tag names. At the end of a property, endElement adds a LibDictionary entry.
 */
package com.lanledor.profile.ide.utils;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Reads a library file as PSLLibGen writes it, <psl><class name='X'><property><name/><desc/>
 * <type/><doc/></property>...</class></psl>, and keeps the properties of one class (or table) as
 * LibDictionary entries.
 */
public class SchemaDocHandler extends DefaultHandler {

    private String className;
    private boolean inClass = false;
    private StringBuffer text = new StringBuffer();
    private String name;
    private String desc;
    private String type;
    private String doc;
    private Set properties = new LinkedHashSet();

    /**
     * The class name is matched ignoring case.
     */
    public SchemaDocHandler(String className) {
        this.className = className;
    }

    public void startElement(String uri, String localName, String qName, Attributes attributes) {
        if (qName.equals("class")) {
            // Each class element sets the flag again, so only the matching class is read. A class
            // without a name attribute gives null, which never matches.
            this.inClass = this.className.equalsIgnoreCase(attributes.getValue("name"));
        } else if (qName.equals("property")) {
            this.name = "";
            this.desc = "";
            this.type = "";
            this.doc = "";
        }
        // Clearing the text at every start and end tag leaves only the characters since the last
        // tag, which for leaf tags such as name is their content.
        this.text.setLength(0);
    }

    public void characters(char[] ch, int start, int length) {
        // SAX may deliver an element's text in several calls, so the text is appended.
        this.text.append(ch, start, length);
    }

    public void endElement(String uri, String localName, String qName) {
        if (!this.inClass) {
            return;
        }
        String value = this.text.toString().trim();
        if (qName.equals("name")) {
            this.name = value;
        } else if (qName.equals("desc")) {
            this.desc = value;
        } else if (qName.equals("type")) {
            this.type = value;
        } else if (qName.equals("doc")) {
            this.doc = value;
        } else if (qName.equals("property")) {
            // Fields missing from this property keep the "" set at its start tag.
            this.properties.add(new LibDictionary(this.name, this.type, this.desc, this.doc));
        } else if (qName.equals("class")) {
            this.inClass = false;
        }
        this.text.setLength(0);
    }

    /**
     * All properties of the class.
     */
    public Set getSet() {
        // Returns the set itself, in document order, not a copy.
        return this.properties;
    }

    /**
     * The properties whose name starts with the prefix, ignoring case.
     */
    public Set getSet(String prefix) {
        Set result = new LinkedHashSet();
        Iterator ite = this.properties.iterator();
        while (ite.hasNext()) {
            LibDictionary ld = (LibDictionary) ite.next();
            // An empty prefix matches every property, and "ac" matches "ACCOUNT".
            if (ld.getName().toLowerCase().startsWith(prefix.toLowerCase())) {
                result.add(ld);
            }
        }
        return result;
    }
}
