package com.qiyukf.desk.nimlib.net.http.upload.model;

/**
 * Receives upload progress, success, failure or cancel results, and the context saved for
 * resuming.
 */
public interface Callback {

    /**
     * @param target       传入上传的目标任务,可用于区分不同的上传任务
     * @param sentByte     已经上传的文件大小
     * @param totalByte    需要上传的文件总体积
     */
    void onProcess(Object target, long sentByte, long totalByte);

    void onSuccess(CallRet val);

    void onFailure(CallRet val);

    void onCanceled(CallRet val);

    /**
     * 上传上下文创建后回调, 保存下来以供断点续传时使用
     * @param fileParam 文件参数
     * @param context 上传上下文
     */
    void onUploadContextCreate(Object fileParam, String context, String checkSum);
}
