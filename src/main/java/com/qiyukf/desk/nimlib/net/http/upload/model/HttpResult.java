package com.qiyukf.desk.nimlib.net.http.upload.model;

import org.json.JSONObject;

/**
 * One HTTP answer of the object store: status and JSON body.
 */
public class HttpResult {

    private final int statusCode;
    private final JSONObject msg;

    public HttpResult(int statusCode, JSONObject msg, Exception exception) {
        this.statusCode = statusCode;
        this.msg = msg;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public JSONObject getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "HttpResult{" + statusCode + ", " + msg + "}";
    }
}
