package com.lanledor.profile.ide.preferences;

public interface IProfilePreferenceConstants {
	/**
	 * The preference key for the editor tab width setting.
	 */
	public static final String PSL_EDITOR_TAB_WIDTH_ = "com.lanledor.profile.ide.editor.tab.width";
	
	/**
	 * The preference key for displaying line numbers or not
	 */
	public static final String PSL_EDITOR_LINE_NUMBERS = "com.lanledor.profile.ide.editor.lineNumber";
    
    /**
     * The preference key for the Profile environment key.
     */
    public static final String PROFILE_ENV_PREFERENCE = "com.lanledor.profile.environment.preference";

    /**
     * The preference key for the code snippet key.
     */
    public static final String PROFILE_SNIPPET_PREFERENCE = "com.lanledor.profile.snippet.preference";
    
    /**
     * The preference key for the user's user name.
     */
	public static final String PROFILE_CONN_USERID_PROPERTY = "com.lanledor.profile.connection.userID";

    /**
     * The preference key for the user's profile password
     */
	public static final String PROFILE_CONN_PASSWORD_PROPERTY = "com.lanledor.profile.connection.password";

    /**
     * The preference key for the environment name
     */
	public static final String PROFILE_CONN_ENV_PROPERTY = "com.lanledor.profile.connection.environment";

    /**
     * The preference key for the environment's server
     */
	public static final String PROFILE_CONN_SERVER_PROPERTY = "com.lanledor.profile.connection.server";

    /**
     * The preference key for the environment's server port number
     */
	public static final String PROFILE_CONN_PORT_PROPERTY = "com.lanledor.profile.connection.port";

    /**
     * The preference key for the environment's ibs server
     */
	public static final String PROFILE_IBS_SERVER_PROPERTY = "com.lanledor.profile.connection.ibsserver";
    
	/**
	 * The preference key for the list of IDE schema libraries.
	 */
	public static final String PSL_LIB_SCHEMA = "com.lanledor.psl.lib.schema";
	
	/**
	 * The preference key for the list of IDE class libraries.
	 */
	public static final String PSL_LIB_CLASS = "com.lanledor.psl.lib.class";
	
	/**
	 * The preference key for the list of IDE routine libraries.
	 */
	public static final String PSL_LIB_ROUTINE = "com.lanledor.psl.lib.routine";
	
	/**
	 * The preference key for the file name for the list of schema files to load
	 */
	public static final String PSL_LIB_SCHEMA_FILE = "PSLPropertiesPage.lib.schema.file";	

	/**
	 * The preference key for the file name for the list of class files to load
	 */
	public static final String PSL_LIB_CLASS_FILE = "com.lanledor.psl.lib.class.file";	

	/**
	 * The preference key for the file name for the list of routine files to load
	 */
	public static final String PSL_LIB_ROUTINE_FILE = "com.lanledor.psl.lib.routine.file";	
	
	/**
	 * The preference key for the list of PSL project specific keywords.
	 */
	public static final String PSL_PROJ_SPECIFIC_KWORDS = "com.lanledor.psl.projspecifickwords";
}
