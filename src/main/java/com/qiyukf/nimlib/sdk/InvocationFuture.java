package com.qiyukf.nimlib.sdk;

/**
 * 异步调用手柄，通过 RequestCallback 接收调用结果
 */
public interface InvocationFuture<T> {

    /**
     * 设置本次调用的 RequestCallback
     *
     * @param callback RequestCallback
     */
    void setCallback(RequestCallback<T> callback);
}
