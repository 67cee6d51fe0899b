/*
 * A Runnable that runs UploadCore.upload on whatever thread executes it. The constructor attaches
 * the upload parameters to the uploader before any run, and cancel forwards to that same uploader.
 */
package nos;

import com.qiyukf.rpccommon.http.upload.core.UploadCore;
import com.qiyukf.rpccommon.http.upload.model.UploadParams;

import com.qiyukf.logmodule.Logger;

import uploadutil.UploadValidator;

public class UploadTask implements Runnable {

    private static final String TAG = UploadValidator.getTag(UploadTask.class);

    private UploadCore uploader;

    public UploadTask(UploadCore uploader, UploadParams uploadParams) {
        this.uploader = uploader;
        this.uploader.setUploadParams(uploadParams);
    }

    public void cancel() {
        Logger.debug(TAG, "uploading is canceling");
        this.uploader.cancel();
    }

    @Override
    public void run() {
        uploader.upload();
    }
}
