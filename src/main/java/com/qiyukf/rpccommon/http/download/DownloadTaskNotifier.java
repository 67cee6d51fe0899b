/*
 * Turns download events for a URL into callbacks on every task registered under that URL. Each
 * event looks up the URL's tasks in DownloadRegistry and snapshots them. It then posts one
 * runnable to the main-thread Handler, which calls the listener of each task not cancelled at run
 * time. Completion first hands the tasks' file names to DownloadFileUtils on the calling thread.
 * Progress events are throttled to one per 200 ms.
 */
package com.qiyukf.rpccommon.http.download;

import android.os.Handler;

import com.qiyukf.rpccommon.http.util.DownloadFileUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class DownloadTaskNotifier implements UrlDownloadListener {

    /**
     * Obtained once for the class, so every instance posts to the same main-thread Handler.
     */
    private static final Handler mainHandler = app.thread.HandlerFactory.getMainHandler();

    private String groupKey;

    private String cacheDir;

    /**
     * Shared by every key this notifier reports on, so the throttle applies per notifier, not per
     * URL.
     */
    private long lastProgressTime = 0;

    DownloadTaskNotifier(String groupKey, String cacheDir) {
        this.groupKey = groupKey;
        this.cacheDir = cacheDir;
    }

    private List<DownloadTask> getListeners(String key) {
        List<DownloadTask> list = DownloadRegistry.getInstance().getTasks(key);
        if (list == null) {
           return null;
        }
        // The copy detaches the posted loop from later registry changes; a null registry result
        // means no tasks, and the event is dropped.
        return new ArrayList<>(list);
    }

    private void  notifyError(String key, final String errorMessage) {
        final List<DownloadTask> listeners = getListeners(key);
        if (listeners == null) {
            return;
        }

        postToMain(new Runnable() {
            @Override
            public void run() {
                for (DownloadTask item : listeners) {
                    // Cancellation is checked when the runnable runs on the main thread, so a task
                    // cancelled after the event was posted gets no callback.
                    if (!item.isCancelled() && item.getListener() != null) {
                        item.getListener().onFail(item, errorMessage);
                    }
                }
            }
        });
    }

    private void  notifyTotalLength(String key, final long total) {
        final List<DownloadTask> listeners = getListeners(key);
        if (listeners == null) {
            return;
        }

        postToMain(new Runnable() {
            @Override
            public void run() {
                for (DownloadTask item : listeners) {
                    if (!item.isCancelled() && item.getListener() != null) {
                        item.getListener().onTotalSize(item, total);
                    }
                }
            }
        });
    }

    private void  notifyComplete(String key) {
        final List<DownloadTask> listeners = getListeners(key);
        if (listeners == null) {
            return;
        }

        // Runs before the success callbacks are posted, so the file work is done by the time any
        // onSuccess fires.
        removeStaleFiles(key, listeners);

        postToMain(new Runnable() {
            @Override
            public void run() {
                for (DownloadTask item : listeners) {
                    if (!item.isCancelled() && item.getListener() != null) {
                        item.getListener().onSuccess(item);
                    }
                }
            }
        });
    }

    private void  notifyProgress(final String key, final long progress) {
        final long now = System.currentTimeMillis();
        // 进度回调节流：200ms 内只通知一次
        if (now - lastProgressTime < 200) {
            return;
        }

        final List<DownloadTask> listeners = getListeners(key);
        if (listeners == null) {
            return;
        }

        // The timestamp advances only when listeners exist. For example, events at 1000, 1150 and
        // 1250 ms notify at 1000 and 1250 and drop the 1150 value, so the last progress before
        // completion may never be reported.
        lastProgressTime = now;

        postToMain(new Runnable() {
            @Override
            public void run() {
                for (DownloadTask item : listeners) {
                    if (!item.isCancelled() && item.getListener() != null) {
                        item.getListener().onProgress(item, progress);
                    }
                }
            }
        });
    }

    private void  notifyStart(String key) {
        final List<DownloadTask> listeners = getListeners(key);
        if (listeners == null) {
            return;
        }

        postToMain(new Runnable() {
            @Override
            public void run() {
                for (DownloadTask item : listeners) {
                    if (!item.isCancelled() && item.getListener() != null) {
                        item.getListener().onStart(item);
                    }
                }
            }
        });
    }

    private void postToMain(final Runnable runnable) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The catch wraps the whole loop, so a Throwable from one listener is logged by
                // its message and later tasks in that batch get no callback.
                try {
                    runnable.run();
                } catch (Throwable t) {
                    com.qiyukf.logmodule.Logger.error("RES", "download listener exception: " + t.getMessage());
                }
            }
        });
    }

    /**
     * Synchronized on this notifier, so two completions cannot run it at once. Duplicate file
     * names collapse in the set, so each name is handled once. Which name counts as last follows
     * HashSet iteration order, not task order.
     */
    private synchronized void removeStaleFiles(String key, List<DownloadTask> list) {
        Set<String> fileNameSet = new HashSet<>();
        for (int i = 0; i< list.size(); i++) {
            DownloadTask item = list.get(i);
            fileNameSet.add(item.getFileName());
        }

        // 最后一个文件名单独处理，其余文件名逐个处理
        int i = 0;
        for (String fileName: fileNameSet) {
            i++;
            if (i == fileNameSet.size()) {
                DownloadFileUtils.moveFile(cacheDir, fileName);
            } else {
                DownloadFileUtils.copyFile(cacheDir, fileName);
            }
        }
    }

    @Override
    public void onComplete(String url) {
        notifyComplete(url);
    }

    @Override
    public void onError(String url, Throwable t) {
        notifyError(url, t.getMessage());
    }

    @Override
    public void onTotalLength(String url, long totalLength) {
        notifyTotalLength(url, totalLength);
    }

    @Override
    public void onErrorMessage(String url, String errorMessage) {
        notifyError(url, errorMessage);
    }

    @Override
    public void onProgress(String url, long currentLength) {
        notifyProgress(url, currentLength);
    }

    @Override
    public void onStart(String url) {
        notifyStart(url);
    }
}
