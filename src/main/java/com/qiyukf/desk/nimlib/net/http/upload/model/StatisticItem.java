package com.qiyukf.desk.nimlib.net.http.upload.model;

/**
 * Figures of one upload (network, servers, codes, times, retries), kept for the log.
 */
public class StatisticItem {

    private String netEnv;
    private String clientIP;
    private String lbsIP;
    private String uploaderIP;
    private long lbsUseTime;
    private long uploaderUseTime;
    private long fileSize;
    private int lbsSucc;
    private int lbsHttpCode;
    private int uploaderSucc;
    private int uploaderHttpCode;
    private int uploadRetryCount;
    private int chunkRetryCount;
    private int queryRetryCount;

    public void setNetEnv(String netEnv) {
        this.netEnv = netEnv;
    }

    public void setClientIP(String clientIP) {
        this.clientIP = clientIP;
    }

    public void setLbsIP(String lbsIP) {
        this.lbsIP = lbsIP;
    }

    public void setUploaderIP(String uploaderIP) {
        this.uploaderIP = uploaderIP;
    }

    public void setLbsUseTime(long lbsUseTime) {
        this.lbsUseTime = lbsUseTime;
    }

    public void setUploaderUseTime(long uploaderUseTime) {
        this.uploaderUseTime = uploaderUseTime;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setLbsSucc(int lbsSucc) {
        this.lbsSucc = lbsSucc;
    }

    public void setLbsHttpCode(int lbsHttpCode) {
        this.lbsHttpCode = lbsHttpCode;
    }

    public void setUploaderSucc(int uploaderSucc) {
        this.uploaderSucc = uploaderSucc;
    }

    public void setUploaderHttpCode(int uploaderHttpCode) {
        this.uploaderHttpCode = uploaderHttpCode;
    }

    public void setUploadRetryCount(int uploadRetryCount) {
        this.uploadRetryCount = uploadRetryCount;
    }

    public int getChunkRetryCount() {
        return chunkRetryCount;
    }

    public void setChunkRetryCount(int chunkRetryCount) {
        this.chunkRetryCount = chunkRetryCount;
    }

    public int getQueryRetryCount() {
        return queryRetryCount;
    }

    public void setQueryRetryCount(int queryRetryCount) {
        this.queryRetryCount = queryRetryCount;
    }

    @Override
    public String toString() {
        return "net=" + netEnv + " client=" + clientIP + " lbs=" + lbsIP + "/" + lbsSucc + "/" + lbsHttpCode + "/" + lbsUseTime
                + "ms uploader=" + uploaderIP + "/" + uploaderSucc + "/" + uploaderHttpCode + "/" + uploaderUseTime
                + "ms size=" + fileSize + " retries=" + uploadRetryCount + "/" + chunkRetryCount + "/" + queryRetryCount;
    }
}
