package com.lanledor.profile.ide.utils;

/**
 * One row of a look-up pop-up: an object's name and description.
 */
public class TableEntry {

    private String name;
    private String description;

    public TableEntry(String name, String description) {
        this.name = name;
        this.description = description;
    }

    public String getName() {
        return this.name;
    }

    public String getDescription() {
        return this.description;
    }
}
