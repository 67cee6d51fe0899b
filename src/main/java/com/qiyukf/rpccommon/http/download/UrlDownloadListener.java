/*
 * Callbacks for a download, each keyed by its URL; DownloadTaskNotifier implements them by fanning
 * out to registered tasks.
 */
package com.qiyukf.rpccommon.http.download;

/**
 * 文件下载监听
 */
public interface UrlDownloadListener {

    void onComplete(String url);

    void onError(String url, Throwable t);

    void onTotalLength(String url, long totalLength);

    void onErrorMessage(String url, String errorMessage);

    void onProgress(String url, long currentLength);

    void onStart(String url);

}
