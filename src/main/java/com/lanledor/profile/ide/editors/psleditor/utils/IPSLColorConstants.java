package com.lanledor.profile.ide.editors.psleditor.utils;

import org.eclipse.swt.graphics.RGB;

/**
*<p><b>Definition:</b></p>
*<p>The <code>IPSLColorConstants</code> interface defines a number of set of
*  constants that can be used by other classes to style the editor pane. This is
*  an interface that defines a set of color object, and keys for those color objects
*  that can be referenced in other classes.  
*</p>
*/
public interface IPSLColorConstants {
	
	/*======================================
	 *  Defined Keys that can be accesed in
	 *  other classes.
	 *====================================*/
	
	/**
	 * This key is associated with the RGB object proc_keywords.  All
	 * keywords defined in the psl file will be colored with a color that is
	 * associated with this key
	 */
	public static final String KEY_PROC_KEYWORDS = "proc_keywords"; //$NON-NLS-1$
	
	/**
	 * This key is associated with the RGB object proc_operators.  All
	 * operators (+, -, etc) will be colored with a color that is
	 * associated with this key
	 */
	public static final String KEY_PROC_OPERATORS = "proc_operators";	 //$NON-NLS-1$
		
	/**
	 * This key is associated with the RGB object proc_classes.  All
	 * classes (default, $query, etc) will be colored with a color that is
	 * associated with this key
	 */
	public static final String KEY_PROC_CLASSES = "proc_classes"; //$NON-NLS-1$
	
	/**
	 * This key is associated with the RGB object proc_methods.  All
	 * methods (default.addUp, sort, etc) will be colored with a color that is
	 * associated with this key
	 */
	public static final String KEY_PROC_METHODS = "proc_methods"; //$NON-NLS-1$
		
	/**
	 * This key is associated with the RGB object proc_functions.  All
	 * functions (FuncStrPos, FuncSplit, etc) will be colored with a color that is
	 * associated with this key
	 */
	public static final String KEY_PROC_FUNCTIONS = "proc_functions"; //$NON-NLS-1$
	
	/**
	 * This key is associated with the RGB object proc_varibles.  All
	 * variables (%MinSearchChars, $maxlines, etc) will be colored with a color that is
	 * associated with this key
	 */
	public static final String KEY_PROC_VARIABLES = "proc_varibles"; //$NON-NLS-1$
		
	/**
	 * This key is associated with the RGB object proc_badcommands.  All
	 * bad commands would be colored by a color
	 * associated with this key
	 */
	public static final String KEY_PROC_BADCOMMANDS = "proc_badcommands"; //$NON-NLS-1$
	
	/**
	 * This key is associated with the RGB object proc_strings.  All
	 * strings that are wrapped in double quotes that have any text inside of them 
	 * will be colored with a color associated with this key
	 */
	public static final String KEY_PROC_STRINGS = "proc_strings"; //$NON-NLS-1$
	
	/**
	 * This key is associated with the RGB object proc_comments.  All
	 * line comments and multiline comments will be colored with a color
	 * associated with this key
	 */
	public static final String KEY_PROC_COMMENTS = "proc_comments"; //$NON-NLS-1$
	
	/**
	 * This key is associated with the RGB object proc_default.  All
	 * text that does not fit into the above categories will be colored
	 * with a color associated with this key
	 */
	public static final String KEY_PROC_DEFAULT = "proc_default"; //$NON-NLS-1$
	
	/**
	 * This key is associated with the RGB object proc_instances.  Instances
	 * (+++INST++++, etc) will be colored with a color that is
	 * associated with this key
	 */
	public static final String KEY_PROC_INSTANCES = "proc_instances"; //$NON-NLS-1$
	
	/*======================================
	 * RGB objects that can be displayed in
	 * the editor, and referenced in other
	 * classes using the keys defined above.
	 *====================================*/
	
	/**
	 * This RGB object defines a color that is assoicated with the
	 * color key of KEY_PROC_KEYWORDS.  KEY_PROC_KEYWORDS is a set of all
	 * keywords defined in the psl file that will be colored with a color 
	 * associated with the above key.  
	 * colors can be set from red,green,blue triplets 
	 * for more info, see RGB in org.eclipse.swt.graphics.RGB
	 */
	public static final RGB PROC_KEYWORDS = new RGB(127,0,85);	
	
	/**
	 * This RGB object defines a color that is assoicated with the
	 * color key of KEY_PROC_OPERATORS.  KEY_PROC_OPERATORS is a set of all
	 * operators that may be used in the psl file, and will be colored with a color 
	 * associated with the above key.  
	 * colors can be set from red,green,blue triplets 
	 * for more info, see RGB in org.eclipse.swt.graphics.RGB
	 */
	public static final RGB PROC_OPERATORS = new RGB(0,0,0);	

	/**
	 * This RGB object defines a color that is assoicated with the
	 * color key of KEY_PROC_CLASSES.  KEY_PROC_CLASSES is a set of all
	 * classes that may be used in the psl file, and will be colored with a color 
	 * associated with the above key.  
	 * colors can be set from red,green,blue triplets 
	 * for more info, see RGB in org.eclipse.swt.graphics.RGB
	 */
	public static final RGB PROC_CLASSES = new RGB(0,0,255);	

	/**
	 * This RGB object defines a color that is assoicated with the
	 * color key of KEY_PROC_METHODS.  KEY_PROC_METHODS is a set of all
	 * methods that may be used in the psl file, and will be colored with a color 
	 * associated with the above key.  
	 * colors can be set from red,green,blue triplets 
	 * for more info, see RGB in org.eclipse.swt.graphics.RGB
	 */
	public static final RGB PROC_METHODS = new RGB(0,111,255);	

	/**
	 * This RGB object defines a color that is assoicated with the
	 * color key of KEY_PROC_FUNCTIONS.  KEY_PROC_FUNCTIONS is a set of all
	 * functions that may be used in the psl file, and will be colored with a color 
	 * associated with the above key.  
	 * colors can be set from red,green,blue triplets 
	 * for more info, see RGB in org.eclipse.swt.graphics.RGB
	 */
	public static final RGB PROC_FUNCTIONS = new RGB (0, 128, 0);	

	/**
	 * This RGB object defines a color that is assoicated with the
	 * color key of KEY_PROC_VARIABLES.  KEY_PROC_VARIABLES is a set of all
	 * variables names that may be used in the psl file, and will be colored with a color 
	 * associated with the above key.  
	 * colors can be set from red,green,blue triplets 
	 * for more info, see RGB in org.eclipse.swt.graphics.RGB
	 */
	public static final RGB PROC_VARIABLES = new RGB (0, 128, 128);
	
	/**
	 * This RGB object defines a color that is assoicated with the
	 * color key of KEY_PROC_BADCOMMANDS.  KEY_PROC_BADCOMMANDS is a set of all
	 * bad commands that may be used in the psl file.
	 * colors can be set from red,green,blue triplets 
	 * for more info, see RGB in org.eclipse.swt.graphics.RGB
	 */
	public static final RGB PROC_BADCOMMANDS = new RGB(255,215,0);	  
	
	/**
	 * This RGB object defines a color that is assoicated with the
	 * color key of KEY_PROC_STRINGS.  KEY_PROC_STRINGS is a set of all
	 * strings in the psl file that have some text in them surrounded by 
	 * double quotes.
	 * colors can be set from red,green,blue triplets 
	 * for more info, see RGB in org.eclipse.swt.graphics.RGB 
	 */
	public static final RGB PROC_STRINGS = new RGB (255,0,0);
	
	/**
	 * This RGB object defines a color that is assoicated with the
	 * color key of KEY_PROC_COMMENTS.  KEY_PROC_COMMENTS is a set of all
	 * comments (line comments, and multi line comments) in the psl file.
	 * all matches of that are defined as comments will be colored with a color 
	 * associated with this key. 
	 * For more info, see RGB in org.eclipse.swt.graphics.RGB  
	 */
	public static final RGB PROC_COMMENTS = new RGB (128,128,128);
	
	/**
	 * This RGB object defines a color that is assoicated with the
	 * color key of KEY_PROC_DEFAULT.  KEY_PROC_DEFAULT is a set of all
	 * text in the psl file that does not fit into one of the other categories
	 * all matches of that are defined as default text will be colored with a color 
	 * associated with this key. 
	 * For more info, see RGB in org.eclipse.swt.graphics.RGB  
	 */
   	public static final RGB PROC_DEFAULT = new RGB (0, 0, 0);
	
   	/**
   	 * This RGB object defines a color that is assoicated with the
   	 * color key of KEY_PROC_INSTANCES.  KEY_PROC_INSTANCES is a set of all
	 * instances defined in the psl file.
   	 * all matches of that are defined as instances will be colored with a color 
   	 * associated with this key. 
   	 * For more info, see RGB in org.eclipse.swt.graphics.RGB
   	 */
   	public static final RGB PROC_INSTANCES = new RGB(128, 0, 128);
}
