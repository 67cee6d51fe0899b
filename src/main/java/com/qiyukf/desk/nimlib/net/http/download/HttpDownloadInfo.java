/*
 * Describes one download request: the URL, the final save path, the listener, an optional expected
 * size and a cancel flag. The temp path is derived from the save path plus an MD5 of the URL, so
 * different URLs saved to the same path use different temp files. cancel only sets a flag, which
 * the listener wrapper reads before each callback.
 */
package com.qiyukf.desk.nimlib.net.http.download;

import com.qiyukf.desk.utils.string.MD5;

public class HttpDownloadInfo {

    // 下载完成的文件的存储路径
    private String savePath;
    // 下载时缓存的文件的存储路径
    private String tempPath;
    // 下载文件的url
    private String url;
    // 回调
    private HttpDownloadListener listener;
    // 指定的下载文件的大小值
    private long fileSize = 0;

    private boolean canceled = false;

    /**
     * 构造方法
     *
     * @param url           下载文件的url
     * @param savePath      下载文件的存储路径
     * @param listener      回调
     * @param fileSize      文件大小
     */
    public HttpDownloadInfo(String url, String savePath,
                            HttpDownloadListener listener, long fileSize) {
        this.url = url;
        this.savePath = savePath;
        this.listener = listener;
        this.fileSize = fileSize;
        // For example, save path "/a/b.jpg" gives "/a/b.jpg@url#" followed by the URL's MD5
        // string.
        this.tempPath = savePath + "@url#" + MD5.getStringMD5(url);
    }

    /**
     * @see #HttpDownloadInfo(String, String, HttpDownloadListener, long)
     */
    public HttpDownloadInfo(String url, String savePath,
                            HttpDownloadListener listener) {
        // A size of 0 is passed when the caller gives no expected file size.
        this(url, savePath, listener, 0);
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public String getTempPath() {
        return tempPath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void cancel() {
        this.canceled = true;
    }

    public boolean canceled() {
        return this.canceled;
    }

    public HttpDownloadListener getListener() {
        return listener;
    }
}
