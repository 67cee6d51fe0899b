/*
 * Starts file uploads in the background. It checks the arguments, builds an UploadCore from the
 * DownloadManager's bucket, object and token, wraps it in an UploadTask, and queues that task on a
 * lazily created static executor. It returns the task at once so the caller can cancel it.
 * releaseExecutor shuts the executor down and clears it, so a later upload creates a fresh one.
 */
package nos;

import android.content.Context;

import com.qiyukf.rpccommon.http.upload.core.UploadCore;
import com.qiyukf.rpccommon.http.upload.exception.InvalidParameterException;
import com.qiyukf.rpccommon.http.upload.model.DownloadManager;
import com.qiyukf.rpccommon.http.upload.model.UploadParams;

import com.qiyukf.desk.nimlib.common.infra.TaskExecutor;

import java.io.File;

import uploadutil.UploadValidator;

public class UploadManager {

    private static final String TAG = "NosManager";

    private static TaskExecutor executor = null;

    /**
     * The executor is created on first use and again after releaseExecutor has set it back to
     * null.
     */
    private static TaskExecutor getExecutor() {
        if (executor == null) {
            executor = new TaskExecutor(TAG, TaskExecutor.DEFAULT_CONFIG, true);
        }
        return executor;
    }

    public static void releaseExecutor() {
        if (executor != null) {
            executor.shutdown();
            executor = null;
        }
    }

    public static UploadTask upload(final Context context, final File file, Object param, final String nosSource,
                                    final DownloadManager downloadManager, UploadParams uploadParams)
            throws InvalidParameterException {

        // 校验上传参数
        UploadValidator.validate(context, file, param, downloadManager, uploadParams);

        // Runs only after validation has passed; an invalid argument throws
        // InvalidParameterException, and nothing is queued.
        final UploadCore uploader = new UploadCore(
                context, downloadManager.getBucket(), downloadManager.getObject(), downloadManager.getToken(),
                file, param, nosSource, true, downloadManager);
        final UploadTask task = new UploadTask(uploader, uploadParams);
        // Queues the task, and the upload runs later on an executor thread rather than during this
        // call.
        getExecutor().execute(task);

        return task;
    }

}
