package com.qiyukf.desk.nimlib.sdk;

/**
 * 异步调用回调，即 com.qiyukf.nimlib.sdk.RequestCallback
 */
public interface RequestCallback<T> extends com.qiyukf.nimlib.sdk.RequestCallback<T> {
}
