/*
 * Looks up the authorization SQL texts and column labels in a resource bundle that is loaded when
 * the class is first used.
 */
package com.lanledor.profile.ide.utils;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The SQL and column labels of the authorization types (AuthorizationUtils).
 */
public class AuthorizationProperties {

  private static final String RESOURCE_BUNDLE= "com.lanledor.profile.ide.utils.authorization";

  private static ResourceBundle fgResourceBundle= ResourceBundle.getBundle(RESOURCE_BUNDLE);

  private AuthorizationProperties() {
  }

  public static String getString(String key) {
    try {
      return fgResourceBundle.getString(key);
    } catch (MissingResourceException e) {
      // A missing key returns "!key!" instead of throwing, so callers always get a string back.
      return '!' + key + '!';
    }
  }
}
