/*
 * Unchecked exception for channel failures, with constructors for every combination of message and
 * cause.
 */
package com.qiyukf.common.net.socket.channel;

public class ChannelException extends RuntimeException {

  public ChannelException() {}

  public ChannelException(String message, Throwable cause) {
    super(message, cause);
  }

  public ChannelException(String message) {
    super(message);
  }

  public ChannelException(Throwable cause) {
    super(cause);
  }

}
