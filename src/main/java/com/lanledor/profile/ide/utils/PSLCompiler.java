/*
 * Uploads a source file with DQObjectUpload, then runs the EXECCOMP command of the same stored
 * call on the uploaded code, collecting each reply row into compileResult as one line.
 * returnMessage gets "Compile complete" on success, or the upload or exception message on failure.
 */
package com.lanledor.profile.ide.utils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

public class PSLCompiler {
    
    public String returnMessage = new String("");
    public String compileResult = new String("");
    /**
     * Platform line separator that ends each collected row.
     */
    private static String crlf =
            System.getProperties().getProperty("line.separator");
    
    public boolean executeCompile(Connection con, String fileNameAndPath) {
        
        ResultSet rsComp;
        CallableStatement cstatmt = null;
        
        try {
            DQObjectUpload upload = new DQObjectUpload();
            if (!upload.sendFile(con, fileNameAndPath)) {
                this.returnMessage = upload.returnMessage;
                return false;
            } else {
                String tmpRecord = new String();
                cstatmt =
                        con.prepareCall("{call mrpc(121,?,?,?,?,?,?,?,?,?)}");
                cstatmt.setString(1, "EXECCOMP");
                cstatmt.setString(2, "");
                cstatmt.setString(3, upload.objectToken);
                cstatmt.setString(4, upload.shortFileName);
                cstatmt.setString(5, "");
                cstatmt.setString(6, "");
                cstatmt.setString(7, "");
                cstatmt.setString(8, "");
                cstatmt.registerOutParameter(9, Types.VARCHAR, "RET");
                rsComp = cstatmt.executeQuery();
                while (rsComp.next()) {
                    tmpRecord = rsComp.getString(1);
                    // A row that starts with "Source:" and is longer than seven characters is
                    // replaced by "Source: " plus the local path passed in, so the output names
                    // the file on this machine.
                    if ((tmpRecord).length() > 7
                            && tmpRecord.substring(0, 7).equals("Source:")) {
                        tmpRecord = "Source: " + fileNameAndPath;
                    }
                    // compileResult is not reset in this method, so a second call on the same
                    // instance appends after the first call's output.
                    this.compileResult += tmpRecord + crlf;
                }
                cstatmt.close();
                rsComp.close();
                this.returnMessage = "Compile complete";
                return true;
            }
        } catch (Exception ex) {
            this.returnMessage = ex.getMessage();
            return false;
        } finally {
            // closes the statement, and its result set, that an exception left open
            try {
                if (cstatmt != null)
                    cstatmt.close();
            } catch (SQLException e) {
            }
        }
    }
}
