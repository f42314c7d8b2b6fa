/*
 * Loads the editor's message bundle once, when the class initialises, and serves strings from it.
 * A missing key comes back wrapped in exclamation marks, so "Foo" yields "!Foo!". The bundle
 * itself is handed to PSLEditor's text actions, which read their labels by key prefix.
 */
package com.lanledor.profile.ide.editors.psleditor;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * PSL Editor Messages.
 *
 */
public class PSLEditorMessages {
	
	/**
	 * resource bundle name.
	 */
  private static final String RESOURCE_BUNDLE= "com.lanledor.profile.ide.editors.psleditor.messages";
  
  /**
   * resource bundle
   */
  private static ResourceBundle fgResourceBundle= ResourceBundle.getBundle(RESOURCE_BUNDLE);

  /**
   * default constructor.
   */
  private PSLEditorMessages() {
  
  }

  /**
   * Get String.
   *
   */
  public static String getString(String key) {
    try {
      return fgResourceBundle.getString(key);
    } catch (MissingResourceException e) {
      // The char '!' plus a String concatenates, giving "!key!".
      return '!' + key + '!';
    }
  }

  public static ResourceBundle getResourceBundle() {
    return fgResourceBundle;
  }
}
