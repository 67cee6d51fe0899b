package com.qiyukf.desk.nimlib.net.http.download;

/**
 * 文件下载监听器
 */
public interface DownloadListener {

    /**
     * 开始下载
     *
     * @param url 文件的url
     */
    void onStart(String url);

    /**
     * 下载完成
     *
     * @param url 文件的url
     */
    void onOK(String url);

    /**
     * 下载失败
     *
     * @param url 文件的url
     * @param error 失败原因
     */
    void onFail(String url, String error);

    /**
     * 下载异常
     *
     * @param url 文件的url
     * @param e 异常
     */
    void onFault(String url, Throwable e);

    /**
     * 下载进度
     *
     * @param url 文件的url
     * @param progress 进度
     */
    void onStatus(String url, long progress);

    /**
     * 获取文件大小
     * @param url 文件的url
     * @param total 文件的大小
     */
    void onGetContentLength(String url, long total);
}
