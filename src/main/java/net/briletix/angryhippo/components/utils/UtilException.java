/*
 * Checked exception for utility code, with or without a message.
 */
package net.briletix.angryhippo.components.utils;

public class UtilException extends Exception {
  
  public UtilException() { 
    super();
  }

  public UtilException(String message) {
    super(message);
  }
}
