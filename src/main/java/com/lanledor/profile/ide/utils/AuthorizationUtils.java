/*
 * Chooses, by authorization type, the three SQL queries and two column titles that
 * DQAuthorizationGet.getCode runs and writes into its XML header. Each value is read from
 * AuthorizationProperties under a type-specific key prefix. The constructor is the only place the
 * values are set, and the getters just hand them back.
 */
package com.lanledor.profile.ide.utils;

public class AuthorizationUtils {
	/**
	 * Fields start as empty strings, so a type matching none of the four names, such as
	 * "REST_AUTH" from DQAuthorizationList, leaves every getter returning an empty string.
	 */
	private String user_sql = new String();
	private String function_sql = new String();
	private String authorization_sql = new String();
	private String table_column1 = new String();
	private String table_column2 = new String();

	public AuthorizationUtils(String AuthorizationType) {
		// Type names match ignoring case, so "func_auth" picks the same keys as "FUNC_AUTH".
		if (AuthorizationType.equalsIgnoreCase("FUNC_AUTH")) {
			user_sql = AuthorizationProperties.getString("function.sql.userclass");
			function_sql = AuthorizationProperties.getString("function.sql.functions");
			authorization_sql = AuthorizationProperties.getString("function.sql.authorizations");
			table_column1 = AuthorizationProperties.getString("function.FN");
			table_column2 = AuthorizationProperties.getString("function.DESC");
		}
		if (AuthorizationType.equalsIgnoreCase("MRPC_AUTH")) {
			user_sql = AuthorizationProperties.getString("MRPC.sql.userclass");
			function_sql = AuthorizationProperties.getString("MRPC.sql.MRPC");
			authorization_sql = AuthorizationProperties.getString("MRPC.sql.authorizations");
			table_column1 = AuthorizationProperties.getString("MRPC.RPCID");
			table_column2 = AuthorizationProperties.getString("MRPC.DESC");
		}
		if (AuthorizationType.equalsIgnoreCase("TRANSACTION_CODE")) {
			user_sql = AuthorizationProperties.getString("transactionCode.sql.userclasses");
			function_sql = AuthorizationProperties.getString("transactionCode.sql.transactionCode");
			authorization_sql = AuthorizationProperties.getString("transactionCode.sql.authorizations");
			table_column1 = AuthorizationProperties.getString("transactionCode.ETC");
			table_column2 = AuthorizationProperties.getString("transactionCode.DESC");
		}
		// For USER_TBL, user_sql is read from the "userTable.sql.tables" key, whose rows become
		// the header items in DQAuthorizationGet.
		if (AuthorizationType.equalsIgnoreCase("USER_TBL")) {
			user_sql = AuthorizationProperties.getString("userTable.sql.tables");
			function_sql = AuthorizationProperties.getString("userTable.sql.userTable");
			authorization_sql = AuthorizationProperties.getString("userTable.sql.authorizations");
			table_column1 = AuthorizationProperties.getString("userTable.TBL");
			table_column2 = AuthorizationProperties.getString("userTable.DESC");
		}
	}

	public String getUserSQL() {
		return user_sql;
	}

	public String getAuthorizationSQL() {
		return authorization_sql;
	}

	public String getFunctionSQL() {
		return function_sql;
	}

	public String getTableColumn1() {
		return table_column1;
	}

	public String getTableColumn2() {
		return table_column2;
	}

}
