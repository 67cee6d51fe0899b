/*
 * Starts uploads on a lazily created static TaskExecutor. upload checks its arguments, builds a
 * NosUploader from the token, bucket and object name in the WanNOSObject, wraps it with the
 * callback in an UploadTask and queues it. shutdown stops the executor and clears the field, so a
 * later upload creates a new executor.
 */
package com.qiyukf.desk.nimlib.net.http.upload.wrapper;

import android.content.Context;

import com.qiyukf.desk.nimlib.common.infra.TaskExecutor;
import com.qiyukf.desk.nimlib.net.http.upload.core.NosUploader;
import com.qiyukf.desk.nimlib.net.http.upload.exception.InvalidParameterException;
import com.qiyukf.desk.nimlib.net.http.upload.model.Callback;
import com.qiyukf.desk.nimlib.net.http.upload.model.WanNOSObject;
import com.qiyukf.desk.nimlib.net.http.upload.util.Util;

import java.io.File;

/**
 * NOS上传任务的执行器，上传任务在静态管理的TaskExecutor中执行，数据分发通过回调函数Callback实现
 */
public class NosExecutor {

    private static final String TAG = "NosManager";

    /**
     * Null until the first upload and again after shutdown; executor() creates it on demand.
     */
    private static TaskExecutor executor;

    public static void shutdown() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    /**
     * 执行上传
     * @param context 上下文
     * @param file 待上传文件
     * @param fileParam 用于区别内置文件
     * @param uploadContext 断点续传上下文
     * @param object 上传服务分配的Object，根据业务决定是否使用
     * @param callback 上传过程回调
     */
    public static UploadTask upload(Context context, File file, Object fileParam, String uploadContext, WanNOSObject object, Callback callback) throws InvalidParameterException {
        // Runs before the uploader is built or anything is queued.
        Util.checkParameters(context, file, fileParam, object, callback);
        NosUploader uploader = new NosUploader(context, object.getUploadToken(), object.getNosBucketName(), object.getNosObjectName(), file, fileParam, uploadContext, false, object);
        UploadTask task = new UploadTask(uploader, callback);
        // The task is returned after queuing so the caller can cancel it.
        executor().execute(task);
        return task;
    }

    private static TaskExecutor executor() {
        if (executor == null) {
            executor = new TaskExecutor(TAG, TaskExecutor.defaultConfig, true);
        }
        return executor;
    }
}
