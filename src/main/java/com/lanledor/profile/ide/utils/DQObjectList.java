/*
 * Queries the object tables described by DQObjectItem over a JDBC connection, either checking that
 * one object exists or listing objects whose key starts with a prefix. getList fills three lists
 * from the same rows, one entry per row in each, and then reads the environment name. Both methods
 * report problems through returnMessage and return false instead of throwing.
 */
package com.lanledor.profile.ide.utils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

public class DQObjectList {

    /**
     * Keeps "Unknown" until a getList call finds at least one match.
     */
    public String environmentName = new String("Unknown");    // Environment
    public String returnMessage = new String();    // Any error or message
    /**
     * getList refills objectNames, objectDescriptions and objectTableEntries together, so the same
     * index refers to the same row in all three.
     */
    public ArrayList objectNames = new ArrayList(); // Selected list of objects

    // Used to display combo list
    public ArrayList objectDescriptions = new ArrayList();

    // Used for editor content assistant
    public ArrayList objectTableEntries = new ArrayList();

    /**
     * Returns true when at least one row's key equals objectName exactly. An unknown type or
     * "Data" sets returnMessage to "<type> Object not  found". Any exception also ends in false,
     * with its message in returnMessage.
     */
    public boolean getTable(Connection con, String objectName,
            String objectType, String tableName) {

        boolean foundOne = false;
        DQObjectItem item = new DQObjectItem(objectType);
        PreparedStatement stmt;
        ResultSet rs;
        try {
            String selectStatement = new String("");
            if (item.itemFound) {
                selectStatement =
                        "SELECT " + item.key + ", " + item.column + " FROM "
                                + item.table + " WHERE " + item.key + "  = ?";
            } else {
                this.returnMessage = objectType + " Object not  found";
                foundOne = false;
            }
            stmt = con.prepareStatement(selectStatement);
            if (item.itemFound) {
                stmt.setString(1, objectName);
            }
            stmt.execute();
            rs = stmt.getResultSet();
            if (rs.next()) {
                foundOne = true;
            }
            rs.close();
            stmt.close();

        } catch (Exception ex) {
            this.returnMessage = ex.getMessage();
            ex.printStackTrace();
            return false;
        }
        return foundOne;
    }

    public boolean getList(Connection con, String objectName,
            String objectType, String tableName) {

        DQObjectItem item = new DQObjectItem(objectType);
        Statement stmt;
        ResultSet rs;
        try {

            // The lists are cleared first, so a call that returns false before reading rows leaves
            // them empty.
            this.objectNames.clear();
            this.objectDescriptions.clear();
            this.objectTableEntries.clear();
            String selectStatement = new String("");

            if (item.itemFound) {
                if (item.getSecondCondition(objectType)) {
                    // These five types are listed per table, so an empty table name stops here
                    // without running a query.
                    if (tableName.equals("")) {
                        this.returnMessage = "Table required";
                        return false;
                    }
                    selectStatement =
                            "SELECT " + item.key + ", " + item.column
                                    + " FROM " + item.table + " WHERE "
                                    + item.key + "  LIKE ? AND "
                                    + item.condition + "= ?";
                } else {
                    selectStatement =
                            "SELECT " + item.key + ", " + item.column
                                    + " FROM " + item.table + " WHERE "
                                    + item.key + "  LIKE ?";
                }

                PreparedStatement query = con.prepareStatement(selectStatement);
                // This is a prefix match: objectName "AB" becomes the pattern "AB%", and an empty
                // name matches every non-null key.
                query.setString(1, objectName + "%");
                if (item.getSecondCondition(objectType)) {
                    query.setString(2, tableName);
                }
                query.execute();
                rs = query.getResultSet();
                boolean foundOne = false;
                while (rs.next()) {
                    foundOne = true;
                    this.objectNames.add(rs.getString(1));
                    // Each description reads "key - description", for example "X1 - Sample".
                    this.objectDescriptions.add(rs.getString(1) + " - "
                            + rs.getString(2));
                    this.objectTableEntries.add(new TableEntry(rs.getString(1),
                            rs.getString(2)));
                }
                query.close();

                if (!foundOne) {
                    this.returnMessage = "No match found";
                    return false;
                } else {
                    // extract environment name
                    stmt = con.createStatement();
                    // Reached only after a match. The CONAM column of the first CUVAR row becomes
                    // environmentName.
                    stmt.execute("SELECT CONAM FROM CUVAR");
                    rs = stmt.getResultSet();
                    rs.next();
                    this.environmentName = rs.getString(1);
                    stmt.close();
                    // A successful call clears any earlier message.
                    this.returnMessage = "";
                    return true;
                }
            } else {
                this.returnMessage = objectType + " Object not  found";
                return false;
            }
        } catch (Exception ex) {
            this.returnMessage = ex.getMessage();
            ex.printStackTrace();
            return false;
        }
    }
}
