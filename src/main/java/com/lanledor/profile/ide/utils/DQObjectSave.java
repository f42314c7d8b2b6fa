/*
 * Uploads a source file to the server, then asks the server to check or save it as an object. Both
 * steps use the same nine-parameter stored call, with a command word in the first parameter
 * selecting the action. uploadFile hands the file to DQObjectUpload, copies its token, short name
 * and date, and runs checkObj. saveObj later sends those same fields, which are empty strings
 * until an upload succeeds. Results and errors are reported through returnMessage.
 */
package com.lanledor.profile.ide.utils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.StringTokenizer;

public class DQObjectSave {
    
    public String objectToken = new String();
    public String returnMessage = new String("");
    public String shortFileName = new String();
    /**
     * Name of the account running the JVM, read from the user.name system property once per class
     * load and sent with each save.
     */
    private static String osUser = new String(System.getProperties()
            .getProperty("user.name"));
    public String fileDate = new String();
    
    public boolean uploadFile(Connection con, String fileNameAndPath) {
        
        try {
            DQObjectUpload upload = new DQObjectUpload();
            if (!upload.sendFile(con, fileNameAndPath)) {
                this.returnMessage = upload.returnMessage;
                return false;
            } else {
                // carry over parsed values
                this.returnMessage = upload.returnMessage;
                this.objectToken = upload.objectToken;
                this.shortFileName = upload.shortFileName;
                this.fileDate = upload.fileDate;
                // The check result becomes the upload result, so a file that uploads but fails the
                // check returns false.
                return checkObj(con);
            }
        } catch (Exception ex) {
            this.returnMessage = ex.getMessage();
            return false;
        }
    }
    
    public boolean checkObj(Connection con) {
        
        ResultSet rsSend;
        boolean successFlag = false;
        
        try (CallableStatement cstatmt = con.prepareCall("{call mrpc(121,?,?,?,?,?,?,?,?,?)}")) {
            
            cstatmt.setString(1, "CHECKOBJ");
            cstatmt.setString(2, "");
            cstatmt.setString(3, "");
            cstatmt.setString(4, this.shortFileName);
            cstatmt.setString(5, "");
            cstatmt.setString(6, "");
            cstatmt.setString(7, this.objectToken);
            cstatmt.setString(8, "");
            cstatmt.registerOutParameter(9, Types.VARCHAR, "RET");
            rsSend = cstatmt.executeQuery();
            rsSend.next();
            // StringTokenizer skips empty lines, so lastLine ends as the last non-empty line of
            // the reply.
            StringTokenizer token =
                    new StringTokenizer(rsSend.getString(1), "\n");
            String lastLine = new String();
            String retObject = new String();
            
            while (token.hasMoreTokens()) {
                lastLine = token.nextToken();
            }
            retObject = rsSend.getString(1);
            // A reply starting with "1" counts as success. The message is built the same way in
            // both cases, as "<last line> with a.proc last modified on <fileDate>".
            if (retObject.startsWith("1")) {
                successFlag = true;
            }
            this.returnMessage =
                    lastLine + " with " + this.shortFileName
                            + " last modified on " + this.fileDate;
            return successFlag;
        } catch (Exception ex) {
            this.returnMessage = ex.getMessage();
            return successFlag;
        }
    }
    
    public boolean saveObj(Connection con) {
        
        ResultSet rsSave;

        try (CallableStatement cstatmt = con.prepareCall("{call mrpc(121,?,?,?,?,?,?,?,?,?)}")) {
            cstatmt.setString(1, "SAVEOBJ");
            cstatmt.setString(2, "");
            cstatmt.setString(3, "");
            cstatmt.setString(4, this.shortFileName);
            cstatmt.setString(5, "");
            cstatmt.setString(6, "");
            cstatmt.setString(7, this.objectToken);
            cstatmt.setString(8, osUser);
            cstatmt.registerOutParameter(9, Types.VARCHAR, "RET");
            rsSave = cstatmt.executeQuery();
            rsSave.next();
            // A reply starting with "0" is an error, and the text after its first newline becomes
            // the message: "0\nLocked" gives "Error: Locked". With no newline, indexOf returns -1,
            // so the whole reply, "0" included, is kept.
            if (rsSave.getString(1).startsWith("0")) {
                String errorMassage = rsSave.getString(1);
                errorMassage =
                        errorMassage
                                .substring(errorMassage.indexOf("\n") + 1);
                this.returnMessage = "Error: " + errorMassage;
                return false;
            } else {
                this.returnMessage = "Save complete.";
                return true;
            }
        } catch (Exception ex) {
            this.returnMessage = ex.getMessage();
            return false;
        }
    }
}
