// Stand-in for the customer-service SDK's log-report call (LogUploadService), which the first commit lacks and no
// registry serves: it posts each report (task, upload id, size, device, status, message) as JSON to the log-report
// server, which the HTTP API stand-in plays on this machine, and hands the server's answer to the callback.
package com.qiyukf.unicorn.api;

import com.qiyukf.desk.nimlib.sdk.RequestCallback;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class LogUploadService {

    /**
     * Where reports go; the JVM's proxy setting points this host at the stand-in.
     */
    private static final String REPORT_URL = "https://logreport.service.example/sdk/log/report";

    private LogUploadService() {
    }

    public static void reportUploadResult(String senderId, String uuid, long fileSize, String os, String status,
                                          String message, String businessLogTaskId, RequestCallback<Integer> callback) {
        try {
            JSONObject report = new JSONObject().put("senderId", senderId).put("uuid", uuid).put("fileSize", fileSize)
                    .put("os", os).put("status", status).put("message", message).put("businesslogtaskid", businessLogTaskId);
            HttpURLConnection conn = (HttpURLConnection) new URL(REPORT_URL).openConnection();
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(report.toString().getBytes(StandardCharsets.UTF_8));
            }
            int code;
            try (InputStream in = conn.getInputStream()) {
                code = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).optInt("code");
            }
            if (callback != null) {
                if (code == 200) {
                    callback.onSuccess(code);
                } else {
                    callback.onFailed(code);
                }
            }
        } catch (Exception e) {
            if (callback != null) {
                callback.onException(e);
            }
        }
    }
}
