/*
 * Callbacks for one upload: progress, success with the resulting URL, failure with a code and
 * response, or cancellation.
 */
package com.qiyukf.desk.nimlib.net.http.upload;

public interface UploadCallback<T> {

    void onSuccess(T fileParam, String url);

    void onProgress(T fileParam, long uploaded, long total);

    void onFailure(T fileParam, int code, String response);

    void onCanceled(T fileParam);

}
