/*
 * Tracks attachment downloads of messages, keyed by message UUID. startDownload asks the message
 * service for the attachment and stores the returned future. Observers registered when the single
 * instance is created filter status and progress events to tracked UUIDs, cache the latest
 * progress and pass results to one callback. A task leaves the map on success with the file
 * present, on failure, or on cancel. Static helpers check whether a file attachment is on disk or
 * past its expiry.
 */
package com.qiyukf.desk.utils.file;

import android.text.TextUtils;

import com.qiyukf.desk.nimlib.sdk.AbortableFuture;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.Observer;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.FileAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.AttachmentProgress;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class AttachDownloadManager {

    /**
     * Created lazily on the first getInstance call; creating it also registers the observers.
     */
    private static AttachDownloadManager instance;

    /**
     * Only keys in this map get progress caching or callbacks, so both observers ignore downloads
     * not started here.
     */
    private Map<String, AbortableFuture<Void>> downloadTasks = new HashMap<>();
    /**
     * Latest progress for each tracked UUID; it is cleared together with the task.
     */
    private Map<String, AttachmentProgress> progressMap = new HashMap<>();

    /**
     * Holds a single listener: setCallback replaces the previous one, and null simply silences the
     * events.
     */
    private DownloadCallback callback;

    public static AttachDownloadManager getInstance() {
        if (instance == null) {
            instance = new AttachDownloadManager();
        }
        return instance;
    }

    private AttachDownloadManager() {
        registerObservers(true);
    }

    /**
     * The attachment is cast without a check, so it must be a FileAttachment. Returns true only
     * when a path is set and a file exists at it.
     */
    public static boolean isFileDownloaded(IMMessage message) {
        String path = ((FileAttachment) message.getAttachment()).getPath();
        if (!TextUtils.isEmpty(path)) {
            return new File(path).exists();
        }
        return false;
    }

    /**
     * True while a download of this message started here is still tracked.
     */
    public static boolean isDownloading(IMMessage message) {
        return getInstance().downloadTasks.containsKey(message.getUuid());
    }

    /**
     * An expiry of zero or less falls back to the message time plus seven days, 604,800,000 ms.
     * That product fits in an int before it is added to the long time.
     */
    public static boolean isExpired(IMMessage imMessage) {
        long expire = ((FileAttachment) imMessage.getAttachment()).getExpire();
        if (expire <= 0) {
            expire = imMessage.getTime() + 7 * 24 * 60 * 60 * 1000;
        }
        return System.currentTimeMillis() > expire;
    }

    public void setCallback(DownloadCallback callback) {
        this.callback = callback;
    }

    /**
     * A transferred status whose file is not on disk reports nothing and leaves the task tracked.
     */
    private Observer<IMMessage> msgObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            if (!downloadTasks.containsKey(message.getUuid())) {
                return;
            }
            // With no callback set, the task is still removed when it ends.
            if (message.getAttachStatus() == AttachStatusEnum.transferred) {
                if (isFileDownloaded(message)) {
                    if (callback != null) {
                        callback.onDownloadSuccess(message);
                    }
                    removeTask(message);
                }
            } else if (message.getAttachStatus() == AttachStatusEnum.fail) {
                if (callback != null) {
                    callback.onDownloadFailed(message);
                }
                removeTask(message);
            }
        }
    };

    private Observer<AttachmentProgress> progressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            if (!downloadTasks.containsKey(progress.getUuid())) {
                return;
            }

            progressMap.put(progress.getUuid(), progress);
            if (callback != null) {
                callback.onProgress(progress);
            }
        }
    };

    private void registerObservers(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeMsgStatus(msgObserver, register);
        NIMClient.getService(MsgServiceObserve.class).observeAttachmentProgress(progressObserver, register);
    }

    private void removeTask(IMMessage message) {
        downloadTasks.remove(message.getUuid());
        progressMap.remove(message.getUuid());
    }

    /**
     * The task is removed before abort, so any event that follows for this UUID finds no key and
     * reaches no callback. Abort is skipped when nothing was tracked.
     */
    public void cancelDownload(IMMessage message) {
        AbortableFuture<Void> future = downloadTasks.remove(message.getUuid());
        progressMap.remove(message.getUuid());
        if (future != null) {
            future.abort();
        }
    }

    /**
     * A second start for the same UUID replaces the stored future without aborting the first one.
     */
    public void startDownload(IMMessage message) {
        AbortableFuture<Void> future = NIMClient.getService(MsgService.class).downloadAttachment(message, false);
        downloadTasks.put(message.getUuid(), future);
    }


    /**
     * Null until the first progress event of a tracked download, and null again once that download
     * ends or is cancelled.
     */
    public AttachmentProgress getProgress(IMMessage message) {
        return progressMap.get(message.getUuid());
    }

    public interface DownloadCallback {
        void onProgress(AttachmentProgress progress);

        void onDownloadSuccess(IMMessage message);

        void onDownloadFailed(IMMessage message);
    }
}
