// Stand-in for the customer-service SDK's log-report call (LogUploadService), which the first commit lacks and no
// registry serves: no log-report server can be had here, so every report is answered as failed and the pulse
// upload ends as its failure path does (the log file is deleted, the error logged).
package com.qiyukf.unicorn.api;

import com.qiyukf.desk.nimlib.sdk.RequestCallback;

public final class LogUploadService {

    /**
     * Code handed to onFailed: nothing received the report.
     */
    private static final int NOT_DELIVERED = 404;

    private LogUploadService() {
    }

    public static void reportUploadResult(String senderId, String uuid, long fileSize, String os, String status,
                                          String message, String businessLogTaskId, RequestCallback<Integer> callback) {
        if (callback != null) {
            callback.onFailed(NOT_DELIVERED);
        }
    }
}
