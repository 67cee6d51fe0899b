package com.qiyukf.desk.dc;

/**
 * Hands the data-collection server's answer to the collector's callback.
 */
public class DataUploader {

    private static final DataUploader instance = new DataUploader();

    public static DataUploader getInstance() {
        return instance;
    }

    /** Receives the HTTP answer of a post (HttpPoster.PostTask). */
    public static class ResponseHandler {

        private final DataUploader uploader;
        private final DataCollector.UploadCallback callback;

        ResponseHandler(DataUploader uploader, DataCollector.UploadCallback callback) {
            this.uploader = uploader;
            this.callback = callback;
        }

        public void onResponse(int code, String body) {
            callback.onUploaded(code == 200);
        }
    }
}
