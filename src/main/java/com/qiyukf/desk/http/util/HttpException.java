package com.qiyukf.desk.http.util;

/**
 * An HTTP reply whose status is not 200; the status travels as the code.
 */
public class HttpException extends Exception {

    private final int code;

    public HttpException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
