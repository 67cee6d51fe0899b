package com.qiyukf.desk.nimlib.net.http.upload.model;

/**
 * The end of one upload: the caller's parameter, the HTTP code, the response text, and the
 * exception if one was thrown.
 */
public class CallRet {

    private final Object fileParam;
    private final int httpCode;
    private final String response;
    private final Exception exception;

    public CallRet(Object fileParam, String uploadContext, int httpCode, String requestId, String callbackRetMsg,
                   String response, Exception exception) {
        this.fileParam = fileParam;
        this.httpCode = httpCode;
        this.response = response;
        this.exception = exception;
    }

    public Object getFileParam() {
        return fileParam;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getResponse() {
        return response;
    }

    public Exception getException() {
        return exception;
    }
}
