/*
 * Checked exception offering the four standard Exception constructors for a message, a cause, both
 * or neither, with no fields or behavior of its own.
 */
package com.qiyukf.desk.nimlib.net.http.upload.exception;

public class InvalidOffsetException extends Exception {
    private static final long serialVersionUID = -2354050554608013051L;

    public InvalidOffsetException() {
    }

    public InvalidOffsetException(String message) {
        super(message);
    }

    public InvalidOffsetException(Throwable cause) {
        super(cause);
    }

    public InvalidOffsetException(String message, Throwable cause) {
        super(message, cause);
    }
}
