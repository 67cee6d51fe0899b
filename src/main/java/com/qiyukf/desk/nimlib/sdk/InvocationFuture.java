package com.qiyukf.desk.nimlib.sdk;

/**
 * 异步调用手柄，通过 RequestCallback 接收调用结果
 */
public interface InvocationFuture<T> {

    void setCallback(RequestCallback<T> callback);
}
