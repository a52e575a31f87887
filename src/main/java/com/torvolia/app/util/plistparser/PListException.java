package com.torvolia.app.util.plistparser;

/**
 * Exceptions used by plistparser
 */
public class PListException extends Exception {
  /**
   * Create a new PListException with the specified message.
   * 
   * @param message the error message
   */
  public PListException(String message) {
    super(message);
  }
}
