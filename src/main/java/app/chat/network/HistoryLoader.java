/*
 * Loads message history for chat sessions that still need wait history, at most two sessions at
 * once and fifty messages per page. Each page is fed into a MessageWaitTracker, and the built wait
 * timer is saved on the session once the tracker reports its limit reached. Sessions enter through
 * enqueue and wait in a queue that drainQueue empties as slots free up; a task ending in
 * finishTask frees its slot and drains again. Each task snapshots the generation, page token, user
 * key and transfer time, and isTaskValid compares them with current values, so reset, a login
 * change or a new transfer time stops stale work. Failed pages are retried through a main-looper
 * Handler.
 */
package app.chat.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONArray;

import app.model3.ChatSession;
import app.model3.MessageWaitTracker;
import app.model3.StaffAccount;

import app.http.HttpUtils;

import io.reactivex.disposables.Disposable;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import com.qiyukf.rpcinterface.model.ApiResponse;
import app.api.StatusHolder;

import app.session.AccountSession;

public final class HistoryLoader extends BaseApi {
    private final SessionSource sessionSource;
    /**
     * Session ids in arrival order, waiting for one of the two request slots.
     */
    private final Queue<Long> waitQueue = new ArrayDeque<>();
    /**
     * Ids that are queued or running; enqueue uses it to drop duplicates, and an id leaves it only
     * in drainQueue, finishTask or reset.
     */
    private final Set<Long> queuedIds = new HashSet<>();
    /**
     * The in-flight request of each running session, kept so reset can dispose it.
     */
    private final Map<Long, Disposable> activeRequests = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Retry runnables waiting on the handler, keyed by session id, so finishTask and reset can
     * cancel them.
     */
    private final Map<Long, Runnable> scheduledTasks = new HashMap<Long, Runnable>();
    /**
     * Raised by reset; tasks and retries created under an older value are ignored.
     */
    private int generation;
    /**
     * Number of started tasks not yet finished; drainQueue keeps it at two or fewer.
     */
    private int pendingCount;

    /**
     * Lookup may return null for a session that is gone, which ends its task without saving.
     */
    public interface SessionSource {
        ChatSession findSession(long id);

        void saveSession(ChatSession chatSession);
    }

    private static final class WaitTask {
        final long id;
        final int generation;
        final MessageWaitTracker waitHistory;
        final long waitTransferTime;
        /**
         * Field initializers run when the task is built in drainQueue, so these capture the login
         * that started the task.
         */
        final String pageToken = HistoryLoader.pageToken();
        final String userKey = HistoryLoader.userKey();

        WaitTask(ChatSession chatSession, int value) {
            this.id = chatSession.getId();
            this.generation = value;
            this.waitTransferTime = chatSession.waitTransferTime();
            // The tracker is seeded with the session's start time and the transfer time
            // snapshotted above.
            this.waitHistory = new MessageWaitTracker(this.id, chatSession.getStartTime(), this.waitTransferTime);
        }
    }

    public HistoryLoader(SessionSource sessionSource) {
        this.sessionSource = sessionSource;
    }

    private static String userKey() {
        // Corp id and user id joined by a colon; for example corp 7 and user 9 give "7:9".
        return AccountSession.getCorpId() + ":" + AccountSession.getUserId();
    }

    private static String pageToken() {
        StaffAccount staffAccount = AccountSession.getStaff();
        if (staffAccount == null) {
            return null;
        }
        return staffAccount.getPageToken();
    }

    // Starts queued sessions while fewer than two requests are running
    private void drainQueue() {
        while (this.pendingCount < 2 && !this.waitQueue.isEmpty()) {
            long sessionId = this.waitQueue.remove().longValue();
            ChatSession findSession = this.sessionSource.findSession(sessionId);
            // A session that is gone, no longer needs history, or has no page token available is
            // dropped from queuedIds, so a later enqueue can add it again.
            if (findSession != null && findSession.needsWaitHistory() && !TextUtils.isEmpty(pageToken())) {
                this.pendingCount++;
                // A new task starts at offset 0 with attempt 0 under the current generation.
                loadHistory(new WaitTask(findSession, this.generation), 0, 0);
            } else {
                this.queuedIds.remove(sessionId);
            }
        }
    }

    private void finishTask(WaitTask waitTask, boolean complete) {
        // A task from before reset is ignored here, because reset already zeroed the counter and
        // cleared the maps.
        if (waitTask.generation != this.generation) {
            return;
        }
        this.activeRequests.remove(waitTask.id);
        Runnable remove = this.scheduledTasks.remove(waitTask.id);
        if (remove != null) {
            this.handler.removeCallbacks(remove);
        }
        this.queuedIds.remove(waitTask.id);
        // Balances the increment made when drainQueue started this task.
        this.pendingCount--;
        ChatSession findSession = this.sessionSource.findSession(waitTask.id);
        // The timer is saved only for a task that completed, is still valid, and whose session
        // still needs it.
        if (complete && isTaskValid(waitTask) && findSession != null && findSession.needsWaitHistory()) {
            findSession.restoreWaitHistory(waitTask.waitHistory.buildWaitTimer());
            this.sessionSource.saveSession(findSession);
        }
        // The session's transfer time changed while loading for the same login: load it again
        if (findSession != null && findSession.waitTransferTime() != waitTask.waitTransferTime && TextUtils.equals(waitTask.pageToken, pageToken()) && TextUtils.equals(waitTask.userKey, userKey())) {
            enqueue(findSession);
        }
        // Fills the freed slot, which the session just re-enqueued may take.
        drainQueue();
    }

    private boolean isTaskValid(WaitTask waitTask) {
        ChatSession findSession = this.sessionSource.findSession(waitTask.id);
        // Valid means the same generation, page token and user key as when the task started, and a
        // session that still exists with an unchanged transfer time.
        return waitTask.generation == this.generation && TextUtils.equals(waitTask.pageToken, pageToken()) && TextUtils.equals(waitTask.userKey, userKey()) && findSession != null && findSession.waitTransferTime() == waitTask.waitTransferTime;
    }

    private void onHistoryResponse(WaitTask waitTask, int offset, int attempt, ApiResponse apiResponse) throws Exception {
        if (!isTaskValid(waitTask)) {
            finishTask(waitTask, false);
        } else if (apiResponse.getCode() == 200 && (apiResponse.getData() instanceof JSONArray)) {
            JSONArray messages = (JSONArray) apiResponse.getData();
            // The second argument matches the page size requested in loadHistory; a false result
            // ends the task without saving.
            boolean absorbMessages = waitTask.waitHistory.absorbMessages(messages, 50);
            if (waitTask.waitHistory.isLimitReached()) {
                finishTask(waitTask, true);
            } else if (!absorbMessages || this.sessionSource.findSession(waitTask.id) == null || !this.sessionSource.findSession(waitTask.id).needsWaitHistory()) {
                finishTask(waitTask, false);
            } else {
                // The next page starts after the messages received, so offset 0 with 50 messages
                // continues at 50, and the attempt count starts over.
                loadHistory(waitTask, offset + messages.size(), 0);
            }
        } else {
            scheduleRetry(waitTask, offset, attempt);
        }
    }

    private void onHistoryError(WaitTask waitTask, int offset, int attempt, Throwable th) throws Exception {
        scheduleRetry(waitTask, offset, attempt);
    }

    private void runScheduled(WaitTask waitTask, int offset, int attempt) {
        // A retry scheduled before reset does nothing.
        if (waitTask.generation != this.generation) {
            return;
        }
        this.scheduledTasks.remove(waitTask.id);
        // The retry repeats the same offset with the attempt count raised by one.
        loadHistory(waitTask, offset, attempt + 1);
    }

    private void loadHistory(WaitTask waitTask, int offset, int attempt) {
        // The URL carries the session id, the offset, a limit of 50 and withBack=1, plus the token
        // added by buildUrl. For example, id 5 at offset 0 requests
        // "/chat/api/message/list?id=5&offset=0&limit=50&withBack=1".
        if (isTaskValid(waitTask) && this.sessionSource.findSession(waitTask.id).needsWaitHistory()) {
            Disposable subscribeCallbacks = HttpUtils.getJson(buildUrl("/chat/api/message/list?id=" + waitTask.id + "&offset=" + offset + "&limit=50&withBack=1"), new StatusHolder()).subscribe(
                    apiResponse -> onHistoryResponse(waitTask, offset, attempt, apiResponse),
                    th -> onHistoryError(waitTask, offset, attempt, th));
            // Kept so reset can dispose it; scheduleRetry removes it again while a retry waits.
            this.activeRequests.put(Long.valueOf(waitTask.id), subscribeCallbacks);
            return;
        }
        finishTask(waitTask, false);
    }

    // Retries at most twice, waiting longer each time
    private void scheduleRetry(WaitTask waitTask, int offset, int attempt) {
        // Delays are (attempt+1)*2000 ms: 2000 ms after the first failure and 4000 ms after the second.
        // With attempt=2 the task finishes without saving.
        if (!isTaskValid(waitTask) || !this.sessionSource.findSession(waitTask.id).needsWaitHistory() || attempt >= 2) {
            finishTask(waitTask, false);
            return;
        }
        // No request is in flight while waiting, so the old subscription is dropped from
        // activeRequests.
        this.activeRequests.remove(waitTask.id);
        Runnable runnable = () -> runScheduled(waitTask, offset, attempt);
        this.scheduledTasks.put(Long.valueOf(waitTask.id), runnable);
        this.handler.postDelayed(runnable, (attempt + 1) * 2000L);
    }

    public void reset() {
        // Raising the generation first makes any response or retry that still arrives for an old
        // task return without effect.
        this.generation++;
        for (Disposable disposable : this.activeRequests.values()) {
            disposable.dispose();
        }
        this.activeRequests.clear();
        for (Runnable runnable : this.scheduledTasks.values()) {
            this.handler.removeCallbacks(runnable);
        }
        this.scheduledTasks.clear();
        this.waitQueue.clear();
        this.queuedIds.clear();
        this.pendingCount = 0;
    }

    public void enqueue(ChatSession chatSession) {
        // queuedIds.add returns false for an id already queued or running, so such a session is
        // not queued twice.
        if (chatSession != null && chatSession.needsWaitHistory() && this.queuedIds.add(Long.valueOf(chatSession.getId()))) {
            this.waitQueue.add(Long.valueOf(chatSession.getId()));
            drainQueue();
        }
    }
}
