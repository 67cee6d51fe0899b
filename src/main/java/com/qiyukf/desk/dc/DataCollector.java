package com.qiyukf.desk.dc;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import com.qiyukf.logmodule.Logger;

/**
 * Gathers the device data that WatcherService posts to the data-collection server, as a form body.
 */
public class DataCollector {

    private static final DataCollector instance = new DataCollector();

    Context context;

    public static DataCollector getInstance() {
        return instance;
    }

    String getAllData() {
        if (context == null) {
            return null;
        }
        return new Uri.Builder()
                .appendQueryParameter("package", context.getPackageName())
                .appendQueryParameter("brand", Build.BRAND)
                .appendQueryParameter("model", Build.MODEL)
                .appendQueryParameter("os", Build.VERSION.RELEASE)
                .appendQueryParameter("sdk", String.valueOf(Build.VERSION.SDK_INT))
                .build().getEncodedQuery();
    }

    /** Told by DataUploader whether the server took the data. */
    static class UploadCallback {

        private final DataCollector collector;

        UploadCallback(DataCollector collector) {
            this.collector = collector;
        }

        void onUploaded(boolean success) {
            Logger.info("DataCollector", "upload " + (success ? "done" : "failed"));
        }
    }
}
