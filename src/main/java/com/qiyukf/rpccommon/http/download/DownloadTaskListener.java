package com.qiyukf.rpccommon.http.download;

/**
 * Events of one download task, delivered on the main thread.
 */
public interface DownloadTaskListener {

    void onStart(DownloadTask task);

    void onTotalSize(DownloadTask task, long totalSize);

    void onProgress(DownloadTask task, long cumulative);

    void onSuccess(DownloadTask task);

    void onFail(DownloadTask task, String errorMsg);

    void onCancel(DownloadTask task);
}
