package com.qiyukf.desk.nimlib.net.http.upload.model;

import org.json.JSONObject;

/**
 * One HTTP answer of the object store: status, JSON body, and the exception when there was none.
 */
public class HttpResult {

    private final int statusCode;
    private final JSONObject msg;
    private final Exception exception;

    public HttpResult(int statusCode, JSONObject msg, Exception exception) {
        this.statusCode = statusCode;
        this.msg = msg;
        this.exception = exception;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public JSONObject getMsg() {
        return msg;
    }

    public Exception getException() {
        return exception;
    }

    @Override
    public String toString() {
        return "HttpResult{" + statusCode + ", " + msg + "}";
    }
}
