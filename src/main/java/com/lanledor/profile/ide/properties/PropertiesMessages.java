/*
 * Looks up the texts of the PSL properties page in a bundle that is loaded once, when the class is
 * first used.
 */
package com.lanledor.profile.ide.properties;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the PSL properties page.
 */
public class PropertiesMessages {

  private static final String RESOURCE_BUNDLE= "com.lanledor.profile.ide.properties.messages";

  private static ResourceBundle fgResourceBundle= ResourceBundle.getBundle(RESOURCE_BUNDLE);

  private PropertiesMessages() {
  }

  public static String getString(String key) {
    try {
      return fgResourceBundle.getString(key);
    } catch (MissingResourceException e) {
      // A missing key yields the key framed by '!', such as "!title!", instead of an exception.
      return '!' + key + '!';
    }
  }
}
