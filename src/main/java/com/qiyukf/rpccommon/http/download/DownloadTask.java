package com.qiyukf.rpccommon.http.download;

/**
 * One wish to have the file at url saved at savePath. Tasks for the same url share one download
 * (DownloadRegistry).
 */
public class DownloadTask {

    private final String url;
    private final String savePath;
    private final DownloadTaskListener listener;
    private volatile boolean cancelled;

    public DownloadTask(String url, String savePath, DownloadTaskListener listener) {
        this.url = url;
        this.savePath = savePath;
        this.listener = listener;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The path the file ends up at.
     */
    public String getFileName() {
        return savePath;
    }

    public DownloadTaskListener getListener() {
        return listener;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    void setCancelled() {
        cancelled = true;
    }
}
