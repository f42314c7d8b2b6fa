package com.lanledor.profile.ide.utils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

/**
 * Runs the SQL of a file on the host. After a successful run getReturnMessage() is the HTML that
 * the SQL report view shows: a table of the rows, or the update count. After a failure it is the
 * host's message.
 */
public class SQLRunner {

    private String returnMessage = "";
    private String runResult = "";

    public boolean sqlRun(Connection con, String query) {
        try {
            Statement stmt = con.createStatement();
            StringBuffer html = new StringBuffer();
            if (stmt.execute(query)) {
                ResultSet rs = stmt.getResultSet();
                ResultSetMetaData rsmd = rs.getMetaData();
                int numCols = rsmd.getColumnCount();
                int rows = 0;
                html.append("<table border=\"1\"><tr>");
                for (int i = 1; i <= numCols; i++) {
                    html.append("<th>" + escape(rsmd.getColumnLabel(i)) + "</th>");
                }
                html.append("</tr>");
                while (rs.next()) {
                    rows++;
                    html.append("<tr>");
                    for (int i = 1; i <= numCols; i++) {
                        html.append("<td>" + escape(rs.getString(i)) + "</td>");
                    }
                    html.append("</tr>");
                }
                html.append("</table>");
                rs.close();
                this.runResult = rows + " row(s) selected";
            } else {
                this.runResult = stmt.getUpdateCount() + " row(s) updated";
            }
            stmt.close();
            this.returnMessage = html.toString() + "<p>" + this.runResult + "</p>";
            return true;
        } catch (Exception ex) {
            this.returnMessage = escape(ex.getMessage());
            return false;
        }
    }

    private static String escape(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public String getReturnMessage() {
        return this.returnMessage;
    }

    /**
     * What the last run produced: the count of rows selected or updated.
     */
    public String getRunResult() {
        return this.runResult;
    }
}
