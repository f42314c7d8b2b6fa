/*
 * Holds one completion entry for a library member: its name, a display line reused as context
 * text, and its documentation.
 */
package com.lanledor.profile.ide.utils;

public class LibDictionary {

    private String name;
    private String displayInfo;
    private String contextInfo;
    private String additionalInfo;

    public LibDictionary(String propertyName, String returnType,
            String description, String documentation) {
        this.name = propertyName;
        // For ("size", "int", "Count", "docs") the line is "size - Count - int"; contextInfo gets
        // the same text.
        this.displayInfo =
                propertyName + " - " + description + " - " + returnType;
        this.contextInfo = this.displayInfo;
        this.additionalInfo = documentation;

    }

    public String getAdditionalInfo() {
        return this.additionalInfo;
    }

    public String getContextInfo() {
        return this.contextInfo;
    }

    public String getDisplayInfo() {
        return this.displayInfo;
    }

    public String getName() {
        return this.name;
    }

}
