/*
 * Sends a local text file to the server in blocks through a stored call with the INITCODE command.
 * The server returns a token from each call, and that token goes into the next call. sendFile
 * records the full path, the name after the last "/" and the formatted last-modified time, then
 * streams the file. Callers read objectToken, shortFileName and fileDate afterwards to refer to
 * the uploaded code. Failures return false with the exception message in returnMessage.
 */
package com.lanledor.profile.ide.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.StringTokenizer;

public class DQObjectUpload {
    
    public String objectToken = new String();
    public String returnMessage = new String();
    public String fileNameAndPath = new String();
    public String shortFileName = new String();
    public String fileDate = new String();
    private static String dateMask = new String("MM/dd/yyyy 'at' hh:mm:ss");
    /**
     * Counts characters per block, not bytes or encoded length.
     */
    private int blockSize = 500;

    /**
     * Returns the last "/"-separated part, so "src/x/a.proc" gives "a.proc"; a path without "/" is
     * returned whole.
     */
    private static String parseName(String longName) {
        
        String shortName = new String();
        StringTokenizer nameToken = new StringTokenizer(longName, "/");
        
        while (nameToken.hasMoreElements()) {
            shortName = nameToken.nextToken();
        }
        return shortName;
    }

    private boolean sendCodeBlock(Connection con, String rawCode) {

        ResultSet rsSend;

        try (CallableStatement cstatmt = con.prepareCall("{call mrpc(121,?,?,?,?,?,?,?,?,?)}")) {
            cstatmt.setString(1, "INITCODE");
            cstatmt.setString(2, rawCode);
            cstatmt.setString(3, this.objectToken);
            cstatmt.setString(4, "");
            cstatmt.setString(5, "");
            cstatmt.setString(6, "");
            cstatmt.setString(7, "");
            cstatmt.setString(8, "");
            cstatmt.registerOutParameter(9, Types.VARCHAR, "RET");
            rsSend = cstatmt.executeQuery();
            rsSend.next();
            // The returned token replaces the one just sent, so the next block continues the same
            // upload; the first block goes out with an empty token.
            this.objectToken = rsSend.getString(1);
            cstatmt.close();
            return true;
        } catch (Exception ex) {
            this.returnMessage = ex.getMessage();
            return false;
        }
    }

    private void setFileDate() {
        
        SimpleDateFormat formatter = new SimpleDateFormat(dateMask);
        File fileData = new File(this.fileNameAndPath);
        // A missing file has a lastModified of 0, which is still formatted, so fileDate is set
        // even when the read that follows fails.
        Date fileDate = new Date(fileData.lastModified());
        this.fileDate = formatter.format(fileDate);
    }

    public boolean sendFile(Connection con, String fileNameAndPath) {

        try {
            
            this.fileNameAndPath = fileNameAndPath;
            this.shortFileName = parseName(this.fileNameAndPath);
            setFileDate();

            int oneChar;
            int countC = 0;
            String rawCode = new String();
            FileReader codeReader = new FileReader(fileNameAndPath);
            
            // Each character is sent as its numeric code followed by "|"
            while ((oneChar = codeReader.read()) != -1) {
                // For example, "AB" becomes "65|66|".
                rawCode = rawCode + oneChar + "|";
                countC += 1;
                // After 500 characters the block is sent, and the buffer and counter are reset.
                if (countC == blockSize) {
                    if (!sendCodeBlock(con, rawCode)) {
                        codeReader.close();
                        return false;
                    } else {
                        countC = 0;
                        rawCode = "";
                    }
                }
            }
            
            if (!rawCode.equals(null)) {
                // The characters left over from a partial last block go out here.
                if (!sendCodeBlock(con, rawCode)) {
                    codeReader.close();
                    return false;
                }
            }

            // An empty block is sent after all the data.
            if (!sendCodeBlock(con, "")) {
                codeReader.close();
                return false;
            } else {
                codeReader.close();
                return true;
            }
        } catch (FileNotFoundException ex) {
            this.returnMessage = ex.getMessage();
            return false;
        } catch (Exception ex) {
            this.returnMessage = ex.getMessage();
            return false;
        }
    }
}
