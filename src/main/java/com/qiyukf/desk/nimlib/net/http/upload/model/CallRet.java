package com.qiyukf.desk.nimlib.net.http.upload.model;

/**
 * The end of one upload: the caller's parameter, the upload context, the HTTP code, the server's
 * request id and callback message, the response text, and the exception if one was thrown.
 */
public class CallRet {

    private final Object fileParam;
    private final String uploadContext;
    private final int httpCode;
    private final String requestId;
    private final String callbackRetMsg;
    private final String response;
    private final Exception exception;

    public CallRet(Object fileParam, String uploadContext, int httpCode, String requestId, String callbackRetMsg,
                   String response, Exception exception) {
        this.fileParam = fileParam;
        this.uploadContext = uploadContext;
        this.httpCode = httpCode;
        this.requestId = requestId;
        this.callbackRetMsg = callbackRetMsg;
        this.response = response;
        this.exception = exception;
    }

    public Object getFileParam() {
        return fileParam;
    }

    public String getUploadContext() {
        return uploadContext;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getCallbackRetMsg() {
        return callbackRetMsg;
    }

    public String getResponse() {
        return response;
    }

    public Exception getException() {
        return exception;
    }
}
