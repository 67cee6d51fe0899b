package com.qiyukf.desk.nimlib.net.http.upload.protocol;

/**
 * Upload settings: chunk size and how often a chunk or an offset query is tried.
 */
public class NosConf {

    private int chunkSize = 128 * 1024;
    private int chunkRetryCount = 2;
    private int queryRetryCount = 2;

    public int getChunkSize() {
        return chunkSize;
    }

    public int getChunkRetryCount() {
        return chunkRetryCount;
    }

    public int getQueryRetryCount() {
        return queryRetryCount;
    }
}
