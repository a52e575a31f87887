package com.torvolia.app.webservices;

public class PuzzliClientException extends Exception {
  /**
   * Primary constructor.
   * @param s the text detail message
   */
  public PuzzliClientException(final String s) {
    super(s);
  }

}
