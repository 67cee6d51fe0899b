/*
 * Receives raw download events for one URL and passes each event to every HttpDownloadInfo that
 * HttpDownloadManager holds for that URL. Each event first copies the manager's list, then posts
 * one runnable through a shared handler; the runnable skips canceled infos and infos without a
 * listener. Progress events are throttled to at most one post every 200 ms. On success the temp
 * file is copied or moved to each distinct save path on the calling thread before the OK callbacks
 * are posted, and any exception thrown by a callback is logged and swallowed.
 */
package com.qiyukf.desk.nimlib.net.http.download;

import android.os.Handler;

import com.qiyukf.desk.nimlib.SDKCache;
import com.qiyukf.desk.nimlib.common.infra.Handlers;
import com.qiyukf.desk.nimlib.log.NimLog;
import com.qiyukf.desk.utils.file.AttachmentStore;
import util2.TimeUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

class DownloadListenerWrapper implements DownloadListener {

    /**
     * Shared by every wrapper, so callbacks from all downloads run one at a time, in posting
     * order, on this handler's thread.
     */
    private static final Handler handler = Handlers.newHandler(SDKCache.getContext());

    /**
     * Starts at 0, so the first progress event always passes the throttle; it is updated only when
     * a progress post is actually made.
     */
    private long lastNotifyProgressTime = 0;

    private String url;
    /**
     * The file the transfer writes into; saveFile copies or moves it to the final save paths.
     */
    private String tmpPath;

    DownloadListenerWrapper(String url, String tmpPath) {
        this.url = url;
        this.tmpPath = tmpPath;
    }

    @Override
    public void onStart(String url) {
        onDownloadStart(url);
    }

    @Override
    public void onOK(String url) {
        onDownloadOK(url);
    }

    @Override
    public void onFail(String url, String error) {
        onDownloadFail(url, error);
    }

    @Override
    public void onFault(String url, Throwable e) {
        // Only the throwable's message is forwarded, and it can be null.
        onDownloadFail(url, e.getMessage());
    }

    @Override
    public void onStatus(String url, long progress) {
        onDownloadProgress(url, progress);
    }

    @Override
    public void onGetContentLength(String url, final long total) {
        onDownloadGetLength(url, total);
    }

    private void onDownloadStart(String url) {
        final List<HttpDownloadInfo> list = getDownloadInfoList(url);
        // The null check runs before any work, so nothing is posted when there is no list.
        if (list != null) {
            runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    for (HttpDownloadInfo info : list) {
                        if (!info.canceled() && info.getListener() != null) {
                            info.getListener().onStart(info);
                        }
                    }
                }
            });
        }
    }

    private void onDownloadGetLength(String url, final long total) {
        final List<HttpDownloadInfo> list = getDownloadInfoList(url);
        if (list != null) {
            runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    for (HttpDownloadInfo info : list) {
                        if (!info.canceled() && info.getListener() != null) {
                            info.getListener().onGetLength(info, total);
                        }
                    }
                }
            });
        }
    }

    private void onDownloadProgress(final String url, final long progress) {
        long now = TimeUtil.currentTimeMillis();
        // Events arriving within 200 ms of the last post are dropped, not queued. For example,
        // after a post at 1000 ms, an event at 1150 ms is discarded and one at 1200 ms is posted.
        if (now - lastNotifyProgressTime < 200L) {
            return;
        }

        final List<HttpDownloadInfo> list = getDownloadInfoList(url);
        if (list != null) {
            lastNotifyProgressTime = now;
            runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    for (HttpDownloadInfo info : list) {
                        if (!info.canceled() && info.getListener() != null) {
                            info.getListener().onProgress(info, progress);
                        }
                    }
                    // The shared download state is updated on the handler thread after the
                    // listeners are notified. It stays unchanged when the manager has no state for
                    // this URL.
                    HttpDownloadManager manager = HttpDownloadManager.getInstance();
                    HttpDownloadState state = manager.getState(url);
                    if (state != null) {
                        state.updateProgress(progress);
                    }
                }
            });
        }
    }

    private void onDownloadOK(String url) {
        final List<HttpDownloadInfo> list = getDownloadInfoList(url);
        // saveFile runs synchronously before the post, so the file is already at its save path
        // when any onOK callback runs.
        if (list != null) {
            // 先保存文件，再通知回调
            saveFile(url, list);

            runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    for (HttpDownloadInfo info : list) {
                        if (!info.canceled() && info.getListener() != null) {
                            info.getListener().onOK(info);
                        }
                    }
                }
            });
        }
    }

    private void onDownloadFail(String url, final String error) {
        final List<HttpDownloadInfo> list = getDownloadInfoList(url);
        if (list != null) {
            runOnUIThread(new Runnable() {

                @Override
                public void run() {
                    for (HttpDownloadInfo info : list) {
                        if (!info.canceled() && info.getListener() != null) {
                            info.getListener().onFail(info, error);
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns a copy, so changes the manager makes to its own list later cannot affect the
     * iteration on the handler thread.
     */
    private List<HttpDownloadInfo> getDownloadInfoList(String url) {
        List<HttpDownloadInfo> list =
                HttpDownloadManager.getInstance().getDownloadInfoList(url);
        return new ArrayList<>(list);
    }

    /**
     * Synchronized on this wrapper. Collecting the paths into a set means infos sharing a save
     * path get one file: paths A, A, B give the set {A, B}, one copy and then one move. HashSet
     * order is unspecified, so which path receives the move is arbitrary. An empty list touches no
     * file.
     */
    private synchronized void saveFile(String url, List<HttpDownloadInfo> list) {
        Set<String> pathSet = new HashSet<>();
        for (int i = 0; i < list.size(); ++i) {
            HttpDownloadInfo info = list.get(i);
            pathSet.add(info.getSavePath());
        }

        int index = 0;
        for (String path: pathSet) {
            index++;
            // The index reaches the set size only on the last element, so exactly one path gets
            // the move, after every copy has read tmpPath.
            if (index == pathSet.size()) {
                // 最后一个路径移动文件，其余路径复制
                AttachmentStore.move(tmpPath, path);
            } else {
                AttachmentStore.copy(tmpPath, path);
            }
        }
    }

    /**
     * A callback that throws is caught here, so the failure stays out of the handler and later
     * posted runnables still run.
     */
    private void runOnUIThread(final Runnable runnable) {
        handler.post(new Runnable() {

            @Override
            public void run() {
                try {
                    runnable.run();
                } catch (Throwable t) {
                    NimLog.i("RES", "download listener exception: " + t.getMessage());
                }
            }
        });
    }
}
