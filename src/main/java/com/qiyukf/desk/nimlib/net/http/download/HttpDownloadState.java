/*
 * Pairs a downloader with the last progress value recorded for it through updateProgress.
 */
package com.qiyukf.desk.nimlib.net.http.download;

class HttpDownloadState
{
    long progress;

    HTTPDownload downloader;

    HttpDownloadState(HTTPDownload d)
    {
        downloader = d;
    }

    void updateProgress(long progress)
    {
        this.progress = progress;
    }
}
