/*
 * Holds the six text fields of one Profile environment and turns them into a single '|'-separated
 * string and back, which is the form in which environments are stored.
 */
package com.lanledor.profile.ide.utils;

/**
 * One Profile environment of the Environments preference page: name, server, port, IBS server,
 * user name and password.
 */
public class ProfileEnvEntry {

    /**
     * Separates the fields in getData(); IdePlugin separates whole entries with ';'.
     */
    private static final String FIELD_DELIMITER = "|";

    /**
     * Every field starts as "", so getData() never writes "null" for a field that was not set.
     */
    private String name = "";
    private String server = "";
    private String port = "";
    private String ibsServer = "";
    private String userName = "";
    private String password = "";

    public ProfileEnvEntry() {
    }

    /**
     * Reads back a string made by getData(); missing trailing fields stay empty.
     */
    public ProfileEnvEntry(String data) {
        // The '|' is escaped because split takes a regex, and the limit -1 keeps trailing empty
        // fields. For "dev|host|" the array is {"dev", "host", ""}, so name is dev, server is
        // host, and port through password are "".
        String[] fields = data.split("\\" + FIELD_DELIMITER, -1);
        String[] values = new String[6];
        for (int i = 0; i < values.length; i++) {
            // Fields beyond the sixth are ignored.
            values[i] = (i < fields.length) ? fields[i] : "";
        }
        this.name = values[0];
        this.server = values[1];
        this.port = values[2];
        this.ibsServer = values[3];
        this.userName = values[4];
        this.password = values[5];
    }

    public String getData() {
        // The field order here must match the indexes the constructor reads. A value that contains
        // '|' does not read back into the same field.
        return this.name + FIELD_DELIMITER + this.server + FIELD_DELIMITER + this.port
                + FIELD_DELIMITER + this.ibsServer + FIELD_DELIMITER + this.userName
                + FIELD_DELIMITER + this.password;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getServer() {
        return this.server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getPort() {
        return this.port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getIbsServer() {
        return this.ibsServer;
    }

    public void setIbsServer(String ibsServer) {
        this.ibsServer = ibsServer;
    }

    public String getUserName() {
        return this.userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return this.password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
