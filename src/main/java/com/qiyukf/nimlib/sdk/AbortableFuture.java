package com.qiyukf.nimlib.sdk;

/**
 * 可以取消的异步调用手柄
 */
public interface AbortableFuture<T> extends InvocationFuture {

    /**
     * 取消本次调用
     *
     * @return 是否取消成功
     */
    boolean abort();
}
