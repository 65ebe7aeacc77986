/*
 * Checked exception for rejected user input that carries a message; its constants hold message
 * texts and a dialog title for invalid-input cases.
 */
package com.ericsson.clitool.gui;

public class InvalidDataException extends Exception {
  
  private static final long serialVersionUID = -6937022043137898845L;
  public static final String INVALID_IP_ADDRESS = "NE IP Address contains an invalid IP address.";
  /**
   * A title rather than a message, unlike the other constants.
   */
  public static final String INVALID_INPUT_TITLE = "Invalid input";
  public static final String EMPTY_INPUT = "field could not be empty.";
  public static final String INVALID_INPUT = "contains invalid input.";
  public static final String INVALID_FILE = "Load file incorrect, please ensure it has prepared in advance.";

  public InvalidDataException(String message) {
      super(message);
  }
}
