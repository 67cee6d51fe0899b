/*
 * Unchecked exception for an encoding failure, with constructors that forward an optional message
 * and cause to RuntimeException.
 */
package com.qiyukf.common.net.socket.codec;

public class EncoderException extends RuntimeException {

  private static final long serialVersionUID = -5086121160476476774L;

  public EncoderException() {}

  public EncoderException(String message, Throwable cause) {
    super(message, cause);
  }

  public EncoderException(String message) {
    super(message);
  }

  public EncoderException(Throwable cause) {
    super(cause);
  }

}
