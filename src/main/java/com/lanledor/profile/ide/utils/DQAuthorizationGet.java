package com.lanledor.profile.ide.utils;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Reads user classes, authorizations and functions (or users) and writes them as one profile_data
 * XML document.
 */
public class DQAuthorizationGet {

	//Hashtable hashtables to keep the information.
    private Hashtable htUserClass;
    /**
     * Maps a name to a comma list of entries, each "class" or "class|rights".
     */
    private Hashtable htAuthorization;
    private Hashtable htFunctionORUser;

    //Constant table type.
    private static final int USER_CLASS_TABLE_TYPE = 1;
    private static final int AUTHORIZATION_TABLE_TYPE = 2;
    private static final int FUNCTION_OR_USER_TABLE_TYPE = 3;
    
	//Properties for xml tags.
	public String lineSeparator = System.getProperties().getProperty("line.separator");
	public String indent = "    ";

	private static final String DOCUMENT_ROOT_TAG = "profile_data";
	private static final String DOCUMENT_HEADER_TAG = "header";
	private static final String DOCUMENT_RECORD_TAG = "record";
	private static final String DOCUMENT_FIELD_TAG = "field";
	private static final String DOCUMENT_FIELDS_TAG = "fields";
	private static final String DOCUMENT_ITEMS_TAG = "items";
	private static final String DOCUMENT_ITEM_TAG = "item";
	
	
	

	public DQAuthorizationGet() {

	}

	/*
	 * According to the table type search information from DB.
	 * And set search result table into the Hashtable. 
	 */
	public Hashtable setResultToHashtable(Connection con, int tableType, String query) {

		Hashtable htTmp = new Hashtable();

		try (Statement stmt = con.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
				ResultSet rs = stmt.executeQuery(query)) {
			ResultSetMetaData rsmd = rs.getMetaData();
			int numCols = rsmd.getColumnCount();
			
			for (boolean more = rs.next(); more; more = rs.next()) {
		
				String ucls = new String();

				//If table type is Functions or Users
				if (tableType == FUNCTION_OR_USER_TABLE_TYPE) {
					// With three columns, column 2 holds a quoted name that may be followed by
					// ",...". Only the part before the first comma is kept, and rows not starting
					// with '"' are skipped. For example "\"AB\",x" gives the key AB.
					if(numCols==3)
					{
						String vindex = rs.getString(2);
						if (vindex.equals(""))
							continue;
						else
						{
							if (vindex.indexOf(",") > 0 )
								vindex = vindex.substring(0, vindex.indexOf(","));
							
							String firstchar = String.valueOf(vindex.charAt(0));
							if (!firstchar.equals("\""))
								continue;
							else
							{
								// strip the surrounding quotes; the first occurrence wins
								vindex = vindex.substring(1,vindex.length()-1);
	                            if(!htTmp.containsKey(vindex))
								htTmp.put(vindex, rs.getString(3));
							}
						
						}
					}			
					else
					htTmp.put(rs.getString(1), rs.getString(2));
				}
				
				//If table type is authorization table
				else if (tableType == AUTHORIZATION_TABLE_TYPE) {
					// This branch relies on htUserClass being loaded first.
					String fnName = rs.getString(1);

					//If function name is already in the result table
					if (htTmp.containsKey(fnName)) {
						ucls = rs.getString(2);

						//If user class is in the user class table
						if (htUserClass.containsKey(ucls)) {
							String current_ucls = (String) htTmp.get(fnName);
							
							if(numCols == 2)
							current_ucls = current_ucls + "," + rs.getString(2);
							else
							current_ucls = current_ucls + "," + rs.getString(2) + "|" + rs.getString(3);	
							
							
							htTmp.remove(fnName);
							htTmp.put(fnName, current_ucls);
						} else
							continue;
					} else {
						ucls = rs.getString(2);
						// "*" grants every known user class rights "111", in sorted order. For
						// example, classes {B,A} give "A|111,B|111".
						if (ucls.equals("*")) {
							Vector v = new Vector(htUserClass.keySet());
							Collections.sort(v);
							String current_ucls = new String();

							for (Enumeration e = v.elements(); e.hasMoreElements();) {
								current_ucls += "," + e.nextElement() + "|" + "111";
							}
							htTmp.remove(fnName);
							if (!current_ucls.equals(""))
								htTmp.put(fnName, current_ucls.substring(1));
						}

						//If user is in user table...only include user--no other authorization rights given in this case.
						//This case only applies when authorizing by user.
						else if (htUserClass.containsKey(ucls))
						{
							if(numCols == 2)
							htTmp.put(rs.getString(1), rs.getString(2));
							else
							htTmp.put(rs.getString(1), rs.getString(2)+"|"+rs.getString(3));					
						}
							
						else
							continue;
					}
				}
				// Only the keys matter here; the value is always "".
				if (tableType == USER_CLASS_TABLE_TYPE) {
					htTmp.put(rs.getString(1), "");
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			// a failed query gives no table, so no document is built from part of the data
			return null;
		}
		return htTmp;
	}

	public String getCode(Connection con, String type) {

		AuthorizationUtils authUtil = new AuthorizationUtils(type);

		String user_class_query;
		String authorization_query;
		String function_query;

		user_class_query = authUtil.getUserSQL();
		authorization_query = authUtil.getAuthorizationSQL();
		function_query = authUtil.getFunctionSQL();
		
		// Order matters: the authorization pass filters against htUserClass, so user classes must
		// be loaded first.
		htUserClass = setResultToHashtable(con, USER_CLASS_TABLE_TYPE, user_class_query);
		htAuthorization = htUserClass == null ? null : setResultToHashtable(con, AUTHORIZATION_TABLE_TYPE, authorization_query);
		htFunctionORUser = setResultToHashtable(con, FUNCTION_OR_USER_TABLE_TYPE, function_query);
		// An empty result is the caller's sign of failure.
		if (htAuthorization == null || htFunctionORUser == null)
			return "";
		
		StringBuffer sb = new StringBuffer();			

	    sb.append( "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + lineSeparator );
	    sb.append( "<" + DOCUMENT_ROOT_TAG + ">" + lineSeparator );
	    sb.append( indent + "<" + DOCUMENT_HEADER_TAG + ">" + lineSeparator );
	    // write out a list of the header fields
	    sb.append( indent + indent + "<" + DOCUMENT_FIELDS_TAG + ">" + lineSeparator );
	    sb.append( indent + indent + indent + "<"+ DOCUMENT_FIELD_TAG + ">" );
	    //write out the field name
	    sb.append( authUtil.getTableColumn1() );
	    sb.append(  "</" + DOCUMENT_FIELD_TAG + ">" + lineSeparator );
	    sb.append( indent + indent + indent + "<"+ DOCUMENT_FIELD_TAG + ">" );	    
	    //write out the field name
	    sb.append( authUtil.getTableColumn2() );
	    sb.append(  "</" + DOCUMENT_FIELD_TAG + ">" + lineSeparator );
	    sb.append( indent + indent + "</" + DOCUMENT_FIELDS_TAG + ">" + lineSeparator ); 
	    
	    sb.append( indent + indent + "<" + DOCUMENT_ITEMS_TAG + ">" + lineSeparator ); 
		// The header lists every user class in sorted order.
		Vector v = new Vector(htUserClass.keySet());
		Collections.sort(v);
		
		for (Enumeration e = v.elements(); e.hasMoreElements();) {
			sb.append( indent + indent + indent + "<" + DOCUMENT_ITEM_TAG + ">" );
				
			String uclass = (String)e.nextElement();
			sb.append( xml_Encode(uclass) );
			sb.append( "</" + DOCUMENT_ITEM_TAG + ">" + lineSeparator );
		}

		sb.append( indent + indent + "</" + DOCUMENT_ITEMS_TAG + ">" + lineSeparator ); 
		sb.append( indent + "</" + DOCUMENT_HEADER_TAG + ">" + lineSeparator );

		/*
		 * Sorts Vector htFunctionORUser: numeric names first, then the rest ignoring case.
		 */
		Vector vfunction = new Vector(htFunctionORUser.keySet());
		// Numeric names come first, ordered by value, then the rest ignoring case. For example,
		// 10, 9, b, A sorts to 9, 10, A, b.
		Collections.sort(vfunction, new Comparator() {
			/*
			 * Comparator method sorts by numeric first and then alpha characters
			 */
			public int compare(Object o1, Object o2) {
				
				if(isNumber(o1.toString()) && isNumber(o2.toString()))
				{
					// isNumber also passes decimals and numbers beyond int, so they are compared exactly
					int result = new java.math.BigDecimal(o1.toString()).compareTo(new java.math.BigDecimal(o2.toString()));
					
					// The difference is reduced to -1, 0 or 1.
					result = result < 0 ? -1 : result > 0 ? 1 : 0;
					return result;
				}
				else if(isNumber(o1.toString()) && !isNumber(o2.toString()))
					return -1;
				else if(!isNumber(o1.toString()) && isNumber(o2.toString()))
					return 1;
				else
				return o1.toString().compareToIgnoreCase(o2.toString());
			}
		});

		String tmpName;
		String desc;
		for (Enumeration e1 = vfunction.elements(); e1.hasMoreElements();) {
			tmpName = (String)e1.nextElement();
			desc = (String)htFunctionORUser.get(tmpName);
					
			
			// Only names with at least one authorization row are written as records.
			if (htAuthorization.containsKey(tmpName))
			{
				sb.append( indent + "<" + DOCUMENT_RECORD_TAG + ">" + lineSeparator );
			    sb.append( indent + indent + "<" + DOCUMENT_FIELDS_TAG + ">" + lineSeparator ); 
	
				sb.append( indent + indent + indent + "<" + DOCUMENT_FIELD_TAG + " name=\"" + authUtil.getTableColumn1() + "\">" );
				sb.append( xml_Encode(tmpName) );
				sb.append( "</" + DOCUMENT_FIELD_TAG + ">" + lineSeparator );

				sb.append( indent + indent + indent + "<" + DOCUMENT_FIELD_TAG + " name=\"" + authUtil.getTableColumn2() + "\">" );
				sb.append( xml_Encode(desc) );
				sb.append( "</" + DOCUMENT_FIELD_TAG + ">" + lineSeparator );
			    sb.append( indent + indent + "</" + DOCUMENT_FIELDS_TAG + ">" + lineSeparator );
			    sb.append( indent + indent + "<" + DOCUMENT_ITEMS_TAG + ">" + lineSeparator );
				
				String uclasses = (String)htAuthorization.get(tmpName);
				// An entry without '|' becomes an empty item element. An entry with '|' but no
				// rights after it is skipped. Otherwise the rights are translated by authToString.
				String[] tmparr = uclasses.split(",");		
				for(int i=0;i<tmparr.length;i++)
				{
					if(tmparr[i].indexOf("|")==-1)
					{
						sb.append( indent + indent + indent + "<" + DOCUMENT_ITEM_TAG + " name=\"" + xml_Encode(tmparr[i]) + "\"/>" + lineSeparator );
					}
					else
					{
					String tmpStr = tmparr[i].substring(tmparr[i].indexOf("|")+1, tmparr[i].length());
					if(tmpStr.equals(""))
					continue;
					else
					{
						String tname = tmparr[i].substring(0, tmparr[i].indexOf("|"));
						String authString = tmparr[i].substring(tmparr[i].indexOf("|")+1, tmparr[i].length());
						sb.append( indent + indent + indent + "<" + DOCUMENT_ITEM_TAG + " name=\"" + xml_Encode(tname) + "\">" );
						sb.append( authToString(authString) );
						sb.append( "</" + DOCUMENT_ITEM_TAG + ">" + lineSeparator );
					}
					}
				}
				sb.append( indent + indent + "</" + DOCUMENT_ITEMS_TAG + ">" + lineSeparator );
				sb.append( indent + "</" + DOCUMENT_RECORD_TAG + ">" + lineSeparator );
			}
		}
		
		sb.append( "</" + DOCUMENT_ROOT_TAG + ">" );
		
		return new String(sb);
	}
	
	/*
	 * Escape the XML special characters <, >, " and &.
	 */
	public String xml_Encode( String as_data )
    {
        int li_len = as_data.length();
        StringBuffer lsb_encode = new StringBuffer( li_len + li_len / 10 );

        for( int li_count = 0; li_count < li_len; li_count++ )
        {
            String ls_next = String.valueOf( as_data.charAt( li_count ) );

            if( ls_next.equals( "<") )
            {
                ls_next = "&lt;";
            }
            if( ls_next.equals( ">") )
            {
                ls_next = "&gt;";
            }
            if( ls_next.equals( "\"") )
            {
                ls_next = "&quot;";
            }
            if( ls_next.equals( "&") )
            {
                ls_next = "&amp;";
            }

            lsb_encode.append( ls_next );
        }

        return lsb_encode.toString();
    }

	/*
	 * Translate authorization rights into readable text.
	 */
	public String authToString(String strAuth)
	{
		
		if(strAuth.equals("R") ) return "R";
		if(strAuth.equals("W") ) return "W";
		if(strAuth.equals("D") ) return "D";
		if(strAuth.equals("RW") )return "RW";
		if(strAuth.equals("RD") )return "RD";
		if(strAuth.equals("WD") )return "WD";
		if(strAuth.equals("RWD") )return "RWD";

		
		if(strAuth.length()==2)
			strAuth=strAuth+"0";
	
		if(strAuth.equals("001"))
			return "R";
		if(strAuth.equals("011"))
			return "NR";
		if(strAuth.equals("111"))
			return "BNR";
		if(strAuth.equals("101"))
			return "BR";
		if(strAuth.equals("110"))
			return "BN";
		if(strAuth.equals("100"))
			return "B";
		if(strAuth.equals("010"))
			return "N";		
		return "";	

	}
	   
   /*
	this function tests to see if a string is a number
	made only of digits and at most one decimal point.
	The string must also contain at least one character
	in order for it be considered a number.
	If not an number...return false.  If is a decimal, but
	string only contains this character...return false.
	*/
	public boolean isNumber(String number)
	{
		//test the string
		if (number == null || number.equals("") || number.trim().equals(""))
		{
			return false;
		}
		else
		{
			char[] data = number.toCharArray();
			char[] digits = {'0', '1', '2', '3', '4',
							 '5', '6', '7', '8', '9', '.'};
			boolean isNumber = true;
			int dotCounter = 0;

			//for each character in string
			for (int i = 0; i < data.length; i++)
			{
					int matchCounter = digits.length;

					//for each digit or decimal point
					for (int j = 0; j < digits.length; j++)
					{
						if (data[i] != digits[j])
						{
							matchCounter--;
						}
					}

					if (data[i] == '.')
					{
						dotCounter++;
					}

					// A character outside the list, or a second '.', rejects the string. For
					// example, "1.2.3" fails on the second dot, while "1.2" passes.
					if (matchCounter == 0 || (matchCounter >= 0 && dotCounter > 1))
					{
						isNumber = false;
						break;
					}
			}

			if (dotCounter == 1 && number.length() == 1)
			{
				isNumber = false;
			}

			return isNumber;
		}
	}
	
}
