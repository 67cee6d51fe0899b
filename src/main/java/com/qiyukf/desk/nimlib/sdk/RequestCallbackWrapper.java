package com.qiyukf.desk.nimlib.sdk;

/**
 * 合并三种回调为 onResult，即 com.qiyukf.nimlib.sdk.RequestCallbackWrapper
 */
public abstract class RequestCallbackWrapper<T> extends com.qiyukf.nimlib.sdk.RequestCallbackWrapper<T>
        implements RequestCallback<T> {
}
