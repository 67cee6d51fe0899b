/*
 * Hands out upload tokens to file uploads and queues uploads until tokens arrive. Tokens sit in a
 * list persisted through UploadCache; pickToken takes the last one and requests a batch of
 * BATCH_SIZE whenever ten or fewer remain, with the fetching flag keeping one request in flight.
 * upload starts at once when a token is available, else parks the runnable in pendings, which
 * addTokens drains once new tokens are delivered. CallbackWrapper stores and clears resumable
 * upload contexts per file path and, on HTTP 403, discards all tokens and refetches.
 */
package com.qiyukf.desk.nimlib.net.http.upload;

import com.qiyukf.desk.nimlib.SDKCache;
import com.qiyukf.desk.nimlib.biz.UICore;
import com.qiyukf.desk.nimlib.biz.request.misc.GetNosTokenRequest;
import com.qiyukf.desk.nimlib.net.http.upload.model.CallRet;
import com.qiyukf.desk.nimlib.net.http.upload.model.Callback;
import com.qiyukf.desk.nimlib.net.http.upload.model.NosToken;
import com.qiyukf.desk.nimlib.net.http.upload.model.WanNOSObject;
import com.qiyukf.desk.nimlib.net.http.upload.protocol.NosConf;
import com.qiyukf.desk.nimlib.net.http.upload.util.Util;
import com.qiyukf.desk.nimlib.net.http.upload.wrapper.NosExecutor;
import com.qiyukf.desk.nimlib.net.http.upload.wrapper.UploadTask;
import com.qiyukf.desk.nimlib.net.http.util.NosUtil;
import com.qiyukf.desk.utils.string.StringUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class NosManager {

    /**
     * Number of tokens asked for in each fetch request.
     */
    private static final int BATCH_SIZE = 30;

    private static final String TAG = NosManager.class.getSimpleName();

    private static NosConf conf;

    /**
     * Token pool, loaded from the cache at construction and written back after every add or
     * removal; its own monitor guards changes.
     */
    private List<NosToken> tokens;

    /**
     * Uploads waiting for a token, guarded by their own monitor and drained by addTokens or
     * onGetNosTokenFailed.
     */
    private Set<UploadRunnable> pendings;

    /**
     * Set while a token request is outstanding and cleared by addTokens or cancelAll, so
     * fetchTokens sends at most one request at a time.
     */
    private AtomicBoolean fetching = new AtomicBoolean(false);

    private UploadCache cache = new UploadCache();

    /**
     * Loading may already send a fetch request if the cached pool holds ten or fewer tokens.
     */
    private NosManager() {
        loadTokens();
        pendings = new HashSet();
    }

    /**
     * The single instance is built when this holder class is first initialized, which happens on
     * the first getInstance call.
     */
    private static class InstanceHolder {

        private static NosManager instance = new NosManager();
    }

    public static final NosManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Drops queued uploads without calling their callbacks, clears the fetch flag so a later fetch
     * can start, then shuts down the executor.
     */
    public void cancelAll(){
        synchronized (pendings) {
            pendings.clear();
        }
        fetching.set(false);
        NosExecutor.shutdown();
    }

    /**
     * Takes a fetch result. An empty list counts as a failed fetch and fails the queued uploads.
     * Otherwise tokens are appended and persisted, then each queued upload gets a token and
     * starts; if the pool runs dry midway, another fetch is sent and the rest stay queued.
     * Example: 30 tokens and 5 queued uploads leave 25 tokens.
     */
    public void addTokens(List<NosToken> newToken) {
        // Cleared first so that fetchTokens, reached below, can send a new request.
        fetching.set(false);
        if (newToken.size() == 0) {
            onGetNosTokenFailed();
            return;
        }
        synchronized (tokens) {
            tokens.addAll(newToken);
            saveTokens();
        }
        synchronized (pendings) {
            while (pendings.size() > 0) {
                // A fresh iterator each pass takes one element from the set; HashSet gives no
                // order, so queued uploads start in no fixed sequence.
                Iterator<UploadRunnable> iterator = pendings.iterator();
                UploadRunnable upload = iterator.next();
                upload.token = pickToken();
                if (upload.token == null) {
                    fetchTokens();
                    break;
                }
                upload.run();
                iterator.remove();
            }
        }
    }

    /**
     * Starts the upload right away when a token is at hand, otherwise queues it until addTokens
     * runs; the returned runnable is the handle for abort.
     */
    public UploadRunnable upload(String sourceFile, String fileMd5, Object fileParam,
                                 UploadCallback callback) {
        UploadRunnable upload = new UploadRunnable(sourceFile, fileMd5, fileParam, callback);
        NosToken token;
        // Picking and queuing under the pendings lock keeps addTokens from draining the set
        // between a failed pick and the add.
        synchronized (pendings) {
            token = pickToken();
            if (token == null) {
                pendings.add(upload);
            }
        }
        if (token != null) {
            upload.token = token;
            upload.run();
        }
        return upload;
    }

    /**
     * A still-queued upload is just removed, with no callback; one already started has its task
     * cancelled.
     */
    public void abort(Runnable upload) {
        boolean isPending = false;
        synchronized (pendings) {
            if (pendings.contains(upload)) {
                pendings.remove(upload);
                isPending = true;
            }
        }
        if (!isPending) {
            if (upload instanceof UploadRunnable) {
                ((UploadRunnable)upload).abort();
            }
        }
    }

    /**
     * One upload request; token is set by upload or addTokens before run, and task holds the
     * executor handle once started.
     */
    public class UploadRunnable implements Runnable {

        private String path;

        private String md5;

        private Object key;

        private UploadCallback callback;

        private NosToken token;

        private UploadTask task;

        UploadRunnable(String sourceFile, String fileMd5, Object fileParam,
                       UploadCallback callback) {
            this.path = sourceFile;
            this.md5 = fileMd5;
            this.key = fileParam;
            this.callback = callback;
        }

        @Override
        public void run() {
            // Context saved for this path by an earlier attempt is handed to the executor; null
            // when none was saved.
            String context = cache.queryFileContext(path);
            WanNOSObject object = new WanNOSObject(token.getToken(), token.getBucket(), token.getObjectName(), md5, null);
            object.setContentType(StringUtil.getMimeType(path));

            try {
                task = NosExecutor.upload(SDKCache.getContext(), new File(path), key, context, object,
                        new CallbackWrapper(path, token, callback));
            } catch (Exception e) {
                // Any exception while starting is reported with code 1000 and the exception
                // message.
                if (callback != null) {
                    callback.onFailure(key, 1000, "exception: " + e.getMessage());
                }
            }
        }

        /**
         * Does nothing when run has not yet created a task.
         */
        public void abort() {
            if (task != null) {
                task.cancel();
            }
        }
    }

    /**
     * Forwards executor callbacks to the caller's UploadCallback while keeping the per-path
     * context cache in step.
     */
    private class CallbackWrapper implements Callback {

        private String path;

        private NosToken token;

        private UploadCallback callback;

        CallbackWrapper(String path, NosToken token, UploadCallback callback) {
            this.path = path;
            this.token = token;
            this.callback = callback;
        }

        @Override
        public void onUploadContextCreate(Object args, String oldContext, String context) {
            cache.saveFileContext(path, context);
        }

        @Override
        public void onProcess(Object args, long current, long total) {
            if (callback != null) {
                callback.onProgress(args, current, total);
            }
        }

        @Override
        public void onSuccess(CallRet ret) {
            // Removing the context means a later upload of the same path finds none and starts
            // afresh.
            cache.removeFileContext(path);
            if (callback != null) {
                // The URL is built from the token this particular upload used.
                callback.onSuccess(ret.getFileParam(), NosUtil.makeUrl(token));
            }
        }

        @Override
        public void onFailure(CallRet ret) {
            if (callback != null) {
                callback.onFailure(ret.getFileParam(), ret.getHttpCode(), ret.getResponse());
            }
            if (ret.getHttpCode() == 403) {
                // token rejected: refetch tokens and drop the resumable context
                NosManager.getInstance().refreshTokens();
                cache.removeFileContext(path);
            } else {
                // Other failures keep the file context and clear the value stored under this key.
                Util.setData(SDKCache.getContext(), "netease_pomelo_nos_lbs", null);
            }
        }

        @Override
        public void onCanceled(CallRet ret) {
            if (callback != null) {
                callback.onCanceled(ret.getFileParam());
            }
        }

    }

    /**
     * Created on first call and reused afterwards.
     */
    public static NosConf getConf() {
        if (conf == null) {
            conf = new NosConf();
        }
        return conf;
    }

    /**
     * Empties the pool and asks for a fresh batch; if a fetch is already in flight, no new request
     * is sent.
     */
    public void refreshTokens() {
        synchronized (tokens) {
            tokens.clear();
        }
        fetchTokens();
    }

    private void loadTokens() {
        tokens = NosToken.load(cache.queryTokens());
        checkTokenSize();
    }

    private void saveTokens() {
        cache.saveTokens(NosToken.save(tokens));
    }

    /**
     * Refill threshold: at ten or fewer tokens a fetch starts, so uploads can usually still pick a
     * token while the batch is on its way.
     */
    private void checkTokenSize() {
        if (tokens.size() <= 10) {
            fetchTokens();
        }
    }

    /**
     * Checks the threshold, then removes the last token and persists the smaller pool; returns
     * null when empty. Example: with 11 tokens no fetch starts and 10 remain; the next pick
     * fetches and leaves 9.
     */
    private NosToken pickToken() {
        checkTokenSize();
        synchronized (tokens) {
            NosToken token = null;
            if (tokens.size() > 0) {
                token = tokens.remove(tokens.size() - 1);
                saveTokens();
            }
            return token;
        }
    }

    private void fetchTokens() {
        // Only the caller that flips the flag sends the request; it stays set until addTokens or
        // cancelAll clears it.
        if (fetching.compareAndSet(false, true)) {
            GetNosTokenRequest request = new GetNosTokenRequest();
            request.setCount(BATCH_SIZE);
            UICore.sharedInstance().sendRequest(request);
        }
    }

    /**
     * Fails every queued upload with code 408 and a null response, but only when the pool is
     * empty, then empties the queue.
     */
    private void onGetNosTokenFailed() {
        if (tokens.size() == 0 && pendings.size() > 0) {
            synchronized (pendings) {
                Iterator<UploadRunnable> iterator = pendings.iterator();
                while (iterator.hasNext()) {
                    UploadRunnable r = iterator.next();
                    if (r.callback != null) {
                        r.callback.onFailure(r.key, 408, null);
                    }
                }
                pendings.clear();
            }

        }
    }

}
