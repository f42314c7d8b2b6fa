package com.lanledor.profile.ide.utils;

/**
 * One code snippet: the command typed in the editor, its name and its code. Stored as
 * "command??name??code", the form PSLCompletionProcessor reads.
 */
public class ProfileSnippetEntry {

    private static final String ATTR_SEPARATOR = "??";

    private String command = "";
    private String name = "";
    private String code = "";

    public ProfileSnippetEntry() {
    }

    public ProfileSnippetEntry(String command, String name, String code) {
        this.command = command;
        this.name = name;
        this.code = code;
    }

    /**
     * Reads back a string made by getData(); the code is all that follows the second separator.
     */
    public ProfileSnippetEntry(String data) {
        String[] fields = data.split("\\?\\?", 3);
        this.command = fields[0];
        this.name = (fields.length > 1) ? fields[1] : "";
        this.code = (fields.length > 2) ? fields[2] : "";
    }

    public String getData() {
        return this.command + ATTR_SEPARATOR + this.name + ATTR_SEPARATOR + this.code;
    }

    public String getCommand() {
        return this.command;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return this.code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
