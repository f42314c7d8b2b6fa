/*
 * Builds the fixed list of authorization types offered to the user and reads the environment name
 * from the database. getExtenstion gives the file suffix for a chosen type.
 */
package com.lanledor.profile.ide.utils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;

public class DQAuthorizationList {
	 
	public String environmentName = new String("Unknown");
	public String returnMessage = new String();
	public ArrayList objectNames = new ArrayList();
	public ArrayList objectDescriptions = new ArrayList();
	public ArrayList objectTableEntries = new ArrayList();
	
	/**
	 * types and typedesc are parallel arrays: entry k of one describes entry k of the other, so
	 * both must keep the same length and order.
	 */
	public String[] types = new String[]{"FUNC_AUTH", "MRPC_AUTH", "REST_AUTH", "USER_TBL", "TRANSACTION_CODE"};
	public String[] typedesc = new String[]{"Function Authorization", "MRPC Aurhorization", 
			"User-Defined and System Generated Restriction Authorization", "User Table Access", "Transaction Code Authorization"};	


	
	public DQAuthorizationList() {
	}
	
	public boolean getList(Connection con, String objectName, String objectType) {
		try {
			// Lists are cleared first so repeated calls do not pile up duplicate entries.
			objectNames.clear();
			objectDescriptions.clear();
			objectTableEntries.clear();
			
			for(int k=0; k<types.length; k++ )
			{
				objectNames.add(types[k]);
				objectDescriptions.add(types[k]+"-"+typedesc[k]);
				objectTableEntries.add(new TableEntry(types[k],typedesc[k]));
			}
			// Only the first row's CONAM is read. If the query fails, the lists are already
			// filled, environmentName keeps its old value, and the error text goes to
			// returnMessage.
			try (Statement stmt = con.createStatement()) {
				stmt.execute("SELECT CONAM FROM CUVAR");
				ResultSet rs = stmt.getResultSet();
				rs.next();
				environmentName =  rs.getString(1);
			}
			returnMessage = "";
			return true;
		}
		catch (Exception ex) {
			returnMessage = ex.getMessage();
			ex.printStackTrace();
			return false;
		}
	}
	
	public String getExtenstion(String outFile)
	{
		// FUNC_AUTH and MRPC_AUTH share one suffix, and an unknown type gives an empty string.
		if(outFile.equalsIgnoreCase("FUNC_AUTH"))
			return ".pcf_fa";
		if(outFile.equalsIgnoreCase("MRPC_AUTH"))
			return ".pcf_fa";
		if(outFile.equalsIgnoreCase("USER_TBL"))
			return ".pcf_uta";
		if(outFile.equalsIgnoreCase("TRANSACTION_CODE"))
			return ".pcf_tca";
		if(outFile.equalsIgnoreCase("REST_AUTH"))
			return ".pcf_rta";
		return "";		
		


	}
	
}
