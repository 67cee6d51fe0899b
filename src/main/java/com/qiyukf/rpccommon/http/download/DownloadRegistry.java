package com.qiyukf.rpccommon.http.download;

import com.qiyukf.logmodule.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.BaseApplication;

/**
 * Runs file downloads. Tasks are grouped by url: the first task of a url starts one download into
 * a cache file, and DownloadTaskNotifier hands its events to every task of the group and, at the
 * end, puts the file at each task's path.
 */
public class DownloadRegistry {

    private static final String TAG = "DownloadRegistry";
    private static final DownloadRegistry INSTANCE = new DownloadRegistry();

    private final Map<String, List<DownloadTask>> tasks = new HashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(3);

    public static DownloadRegistry getInstance() {
        return INSTANCE;
    }

    public void addTask(final DownloadTask task) {
        final String url = task.getUrl();
        synchronized (tasks) {
            List<DownloadTask> group = tasks.get(url);
            if (group != null) {
                group.add(task);
                return;
            }
            group = new ArrayList<>();
            group.add(task);
            tasks.put(url, group);
        }
        final File cache = new File(getCacheDir(), Integer.toHexString(url.hashCode()) + ".tmp");
        final DownloadTaskNotifier notifier = new DownloadTaskNotifier(url, cache.getAbsolutePath());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(url, cache, notifier);
            }
        });
    }

    /**
     * The task hears nothing more; the download goes on while other tasks want it.
     */
    public void cancel(DownloadTask task) {
        task.setCancelled();
        synchronized (tasks) {
            List<DownloadTask> group = tasks.get(task.getUrl());
            if (group != null) {
                group.remove(task);
            }
        }
        if (task.getListener() != null) {
            task.getListener().onCancel(task);
        }
    }

    public void cancelAll() {
        List<DownloadTask> all = new ArrayList<>();
        synchronized (tasks) {
            for (List<DownloadTask> group : tasks.values()) {
                all.addAll(group);
            }
        }
        for (DownloadTask task : all) {
            cancel(task);
        }
    }

    List<DownloadTask> getTasks(String key) {
        synchronized (tasks) {
            List<DownloadTask> group = tasks.get(key);
            return group == null ? null : new ArrayList<>(group);
        }
    }

    /**
     * Deletes the cached downloads (the settings screen's clear cache).
     */
    public void clearFiles() {
        File[] files = getCacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static File getCacheDir() {
        File dir = new File(BaseApplication.getInstance().getCacheDir(), "download");
        dir.mkdirs();
        return dir;
    }

    private void download(String url, File cache, UrlDownloadListener listener) {
        HttpURLConnection connection = null;
        try {
            listener.onStart(url);
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                synchronized (tasks) {
                    listener.onErrorMessage(url, "http " + code);
                    tasks.remove(url);
                }
                return;
            }
            listener.onTotalLength(url, connection.getContentLengthLong());
            long done = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(cache)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    listener.onProgress(url, done);
                }
            }
            synchronized (tasks) {
                listener.onComplete(url);
                tasks.remove(url);
            }
        } catch (Exception e) {
            Logger.warn(TAG, "download failed " + url, e);
            cache.delete();
            synchronized (tasks) {
                listener.onError(url, e);
                tasks.remove(url);
            }
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
