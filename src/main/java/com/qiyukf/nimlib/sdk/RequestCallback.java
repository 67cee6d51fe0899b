package com.qiyukf.nimlib.sdk;

/**
 * RPC请求通用回调
 */
public interface RequestCallback<T> {

    /**
     * 操作成功回调
     *
     * @param param 回调参数
     */
    void onSuccess(T param);

    /**
     * 操作失败回调
     *
     * @param code 错误码
     */
    void onFailed(int code);

    /**
     * 抛出相关异常的回调
     *
     * @param exception 异常
     */
    void onException(Throwable exception);
}
