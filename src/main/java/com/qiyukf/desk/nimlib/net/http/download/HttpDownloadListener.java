/*
 * Callbacks for one download: start, total length, progress in bytes, then success, failure with a
 * message, or cancellation; each call receives the download's info.
 */
package com.qiyukf.desk.nimlib.net.http.download;

public interface HttpDownloadListener
{
    public void onStart(HttpDownloadInfo downloadInfo);

    public void onGetLength(HttpDownloadInfo downloadInfo, long totalLength);

    public void onProgress(HttpDownloadInfo downloadInfo, long currentLength);

    public void onOK(HttpDownloadInfo downloadInfo);

    public void onFail(HttpDownloadInfo downloadInfo, String errorMsg);

    public void onCancel(HttpDownloadInfo downloadInfo);
}
