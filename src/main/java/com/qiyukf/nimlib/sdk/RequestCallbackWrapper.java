package com.qiyukf.nimlib.sdk;

/**
 * RequestCallback 的辅助类，将 onSuccess、onFailed、onException 合并到 onResult 一个回调中
 */
public abstract class RequestCallbackWrapper<T> implements RequestCallback<T> {

    /**
     * All three callbacks end in onResult: 200 with the result on success, 1000 with the
     * exception, otherwise the failure code. Each path leaves the unused arguments null.
     */
    @Override
    public void onException(Throwable exception) {
        onResult(1000, null, exception);
    }

    @Override
    public void onFailed(int code) {
        onResult(code, null, null);
    }

    @Override
    public void onSuccess(T param) {
        onResult(200, param, null);
    }

    /**
     * 所有回调状态内容的唯一回调，代替onSuccess、onFailed、onException回调接口
     *
     * @param code      错误码，若成功则为200，异常时为1000
     * @param result    操作结果
     * @param exception 异常信息，仅在抛出异常时非空
     */
    public abstract void onResult(int code, T result, Throwable exception);
}
