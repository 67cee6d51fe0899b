/*
 * Runnable that gives a NosUploader its callback at construction and performs the upload when an
 * executor runs it. cancel forwards to the uploader, so whoever holds the task can stop the
 * upload.
 */
package com.qiyukf.desk.nimlib.net.http.upload.wrapper;

import com.qiyukf.desk.nimlib.log.NimLog;
import com.qiyukf.desk.nimlib.net.http.upload.core.NosUploader;
import com.qiyukf.desk.nimlib.net.http.upload.model.Callback;
import com.qiyukf.desk.nimlib.net.http.upload.util.Util;

public class UploadTask implements Runnable {

    private static final String LOGTAG = Util.makeLogTag(UploadTask.class);

    private NosUploader uploader;

    public UploadTask(NosUploader uploader, Callback callback) {
        this.uploader = uploader;
        this.uploader.setCallback(callback);
    }

    public void cancel() {
        NimLog.d(LOGTAG, "uploading is canceling");
        uploader.cancel();
    }

    @Override
    public void run() {
        uploader.upload();
    }
}
