/*
 * Downloads the source of a named object through stored procedure mrpc 121. An INITOBJ call
 * returns a token and a file name, then RETOBJ calls with that token return the code in chunks.
 * Set dqObjectType, dqObjectName and localDirectoryPath before calling getCode. getCode returns
 * either the code or a message, so callers check getCodeOK to tell them apart; sourceCode,
 * fileName and fileNameAndPath hold the last results.
 */
package com.lanledor.profile.ide.utils;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.StringTokenizer;

public class DQObjectGet {
	/**
	 * Starts true, and only getCode's failure paths change it, setting it to false.
	 */
	public boolean getCodeOK = true;
	public String localDirectoryPath = new String();
	public String fileName = new String();
	public String fileNameAndPath = new String();
	public String dqObjectType = new String();
	public String dqObjectName = new String();
	public String sourceCode = new String("");
	public static String crlf = System.getProperties().getProperty(
			"line.separator");
	public static String fileSeperator = System.getProperties().getProperty(
			"file.separator");

	public String getCode(Connection con) {
		this.sourceCode = "";
		CallableStatement cstatmt = null;
		try {
			if ("".equals(this.dqObjectName)) {
				this.getCodeOK = false;
				return "Data required";
			}
			String objectToken = "";
			cstatmt = con
					.prepareCall("{call mrpc(121,?,?,?,?,?,?,?,?,?)}");
			cstatmt.setString(1, "INITOBJ");
			cstatmt.setString(2, "");
			cstatmt.setString(3, "");
			cstatmt.setString(4, "");
			cstatmt.setString(5, this.dqObjectType);
			cstatmt.setString(6, this.dqObjectName);
			cstatmt.setString(7, "");
			cstatmt.setString(8, "");
			// The ninth parameter is the reply slot; the reply text itself is read from the first
			// column of the result set.
			cstatmt.registerOutParameter(9, Types.VARCHAR, "RET");
			ResultSet rs = cstatmt.executeQuery();
			rs.next();
			String reply = rs.getString(1);
			cstatmt.close();
			// StringTokenizer drops empty pieces, so blank lines do not count. Two lines mean an
			// error whose text is the second line; three lines give a header, the object token and
			// the file name; any other count returns the reply unchanged.
			StringTokenizer token = new StringTokenizer(reply, "\n");
			if (token.countTokens() == 2) {
				token.nextToken();
				this.getCodeOK = false;
				return (token.nextToken()).trim();
			} else if (token.countTokens() != 3) {
				this.getCodeOK = false;
				return reply;
			} else {
				token.nextToken();
				objectToken = (token.nextToken()).trim();
				this.fileName = (token.nextToken()).trim();
				// Built from localDirectoryPath and the platform separator; no file is written
				// here.
				this.fileNameAndPath = this.localDirectoryPath
						+ DQObjectGet.fileSeperator + this.fileName;
			}
			boolean moreCode = (objectToken != null);
			// fetch the code in chunks; a leading "1" means more follows
			while (moreCode) {
				cstatmt = con
						.prepareCall("{call mrpc(121,?,?,?,?,?,?,?,?,?)}");
				cstatmt.setString(1, "RETOBJ");
				cstatmt.setString(2, "");
				cstatmt.setString(3, "");
				cstatmt.setString(4, "");
				cstatmt.setString(5, "");
				cstatmt.setString(6, "");
				cstatmt.setString(7, objectToken);
				cstatmt.setString(8, "");
				cstatmt.registerOutParameter(9, Types.VARCHAR, "RET");
				ResultSet rsGetCode = cstatmt.executeQuery();
				ResultSetMetaData rsmd = rsGetCode.getMetaData();
				int numCols = rsmd.getColumnCount();

				String objectCode = new String();
				// Only the last column of the last row is kept in objectCode after this loop.
				for (boolean more = rsGetCode.next(); more; more = rsGetCode
						.next()) {
					for (int j = 1; j <= numCols; j++) {
						objectCode = rsGetCode.getString(j);

					}
				}
				// The first character is a flag, not code: chunks "1abc" then "0def" yield
				// "abcdef" and then stop the loop.
				moreCode = objectCode.startsWith("1");
				String rowOfCode = objectCode.substring(1);
				sourceCode = sourceCode + rowOfCode;
				cstatmt.close();
				rsGetCode.close();

			}
			return this.sourceCode;
		} catch (Exception ex) {
			ex.printStackTrace();
			this.getCodeOK = false;
			return "Exception: " + ex.getMessage();
		} finally {
			// closes the statement, and its result set, that an exception left open
			try {
				if (cstatmt != null)
					cstatmt.close();
			} catch (SQLException e) {
			}
		}
	}

	public String getDqObjectType() {
		return this.dqObjectType;
	}

	public void setDqObjectType(String dqObjectType) {
		this.dqObjectType = dqObjectType;
	}

	public String getDqObjectName() {
		return this.dqObjectName;
	}

	public void setDqObjectName(String dqObjectName) {
		this.dqObjectName = dqObjectName;
	}
}
