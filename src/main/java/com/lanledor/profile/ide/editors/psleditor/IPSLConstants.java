package com.lanledor.profile.ide.editors.psleditor;

/**
 * Interface declaring globals required for the profile plugin.
 */
public interface IPSLConstants {
	
	// Identifiers
	public static final String PLUGIN_ID = "com.lanledor.profile.ide";
	
	// misc.
	public static final String PREFIX = PLUGIN_ID + ".";
	public static final String EXTENSION = "*";

	// tags
	public static final String TAG_PARSER ="parser";

	// Attributes
	public static final String ATT_CLASS ="class";
	
	// Preprocessor Section
	public static final String PP_SECTION_PARSER = "sectionParser";
	
	// Tab Width
	public static final String PREFERENCE_TAB_WIDTH = IPSLConstants.PLUGIN_ID + ".width";
	/**
	 * Preference keys are prefixed with PLUGIN_ID, so this resolves to
	 * "com.lanledor.profile.ide.showLineNumber".
	 */
	public static final String LINE_NUMBER_RULER = IPSLConstants.PLUGIN_ID + ".showLineNumber";	
}
