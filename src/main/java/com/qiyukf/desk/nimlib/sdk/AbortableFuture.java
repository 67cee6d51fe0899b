package com.qiyukf.desk.nimlib.sdk;

/**
 * 可以取消的异步调用手柄
 */
public interface AbortableFuture<T> extends InvocationFuture<T> {

    boolean abort();
}
