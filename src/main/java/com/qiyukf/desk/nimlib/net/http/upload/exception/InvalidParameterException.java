package com.qiyukf.desk.nimlib.net.http.upload.exception;

/**
 * An upload was asked for with a missing file, token or callback.
 */
public class InvalidParameterException extends Exception {

    public InvalidParameterException(String message) {
        super(message);
    }
}
