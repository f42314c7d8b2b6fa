/*
 * Opens JDBC connections per environment key and keeps them in a static table shared by every
 * instance, so a connection opened through one object is found by getConnection on another.
 * setConnection replaces any existing entry for its key; getConnection only reads the table.
 */
package com.lanledor.profile.ide.utils;

import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Hashtable;

public class ProfileConnection {

    public static Hashtable connTable = new Hashtable();
    public Connection connection;
    public String returnMessage = "";
    private String sanchezDriver = "sanchez.jdbc.driver.ScDriver";
    private String connectionUrl;

    /**
     * Returns null when the key has no entry.
     */
    public Connection getConnection(String environment) {
        // verify if a connection to that environment exists
        if (connTable.containsKey(environment)) {
            if (connTable.get(environment) == null) {
                return null;
            }
            return (Connection) connTable.get(environment);
        } else {
            return null;

        }

    }

    /**
     * Any existing connection for connKey is closed and dropped before the new attempt. Failures
     * return false with the exception message in returnMessage.
     */
    public boolean setConnection(String connKey, String newUserId,
            String newPassword, String newNode, String newPort,
            String ibsServer) {

        try {

            // Close the previous connection for this environment if one exists
            if (connTable.containsKey(connKey)) {
                ((Connection) connTable.remove(connKey)).close();
            }

            // Loads the driver class named in the driver field so that DriverManager can use it.
            Class.forName(this.sanchezDriver);
            // Node, port and server are joined with colons after the fixed prefix: node h1, port
            // 19200 and server s1 end the URL in "database=h1:19200:s1".
            this.connectionUrl =
                    new StringBuilder("protocol=jdbc:sanchez/database=")
                            .append(newNode).append(":").append(newPort)
                            .append(":").append(ibsServer).toString();
            // Connecting happens after the old entry was closed and removed, so a failure here
            // leaves getConnection returning null for this key.
            this.connection =
                    DriverManager.getConnection(
                            this.connectionUrl, 
                            newUserId,
                            newPassword);

            if (this.connection == null) {
                return false;

            } else {
                if (connTable.containsKey(connKey)) {
                    connTable.remove(connKey);
                }

                connTable.put(connKey, this.connection);

                return true;
            }

        } catch (Exception ex) {
            this.returnMessage = ex.getMessage();
            return false;
        }
    }
}
