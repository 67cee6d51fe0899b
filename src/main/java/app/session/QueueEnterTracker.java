/*
 * Tracks one pending early-entry request, identified by a session id and the send timestamp, which
 * sendEnterQueue records before sending a custom notification. The outcome arrives either through
 * the send callback, on failure, or as a server notification passed to onQueueNotification. Both
 * routes end in notifyListeners, which acts only if the pair still matches the pending one, clears
 * it, and then calls every registered listener. Sending a new request replaces the pending one, so
 * results for the earlier request are ignored.
 */
package app.session;

import android.text.TextUtils;

import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.RequestCallback;
import com.qiyukf.desk.nimlib.sdk.StatusCode;
import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.protocol.notification.SessionSwitchNotification;

import app.protocol.message.SessionStatusMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 负责跟踪发送给网易云的插队进线发信，区分发给哪个会话、哪次请求，收到回执或发送失败时回调
 */
public final class QueueEnterTracker {

    /**
     * 0 means no request is pending.
     */
    private long sessionId;
    private long timestamp;
    private final List<QueueEnterListener> listeners = new ArrayList<>();

    /**
     * code is the SDK failure code, 500 for a send exception, or the code carried in the server
     * notification.
     */
    public interface QueueEnterListener {
        void onResult(long sessionId, long timestamp, int code, String msg);
    }

    /**
     * 注册回调
     */
    public void addListener(QueueEnterListener listener) {
        // A listener that is already registered, by equals, is not added again.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * 取消注册
     */
    public void removeListener(QueueEnterListener listener) {
        listeners.remove(listener);
    }

    /**
     * Drops the pending request and all listeners; any result that arrives later is ignored
     * because sessionId is 0.
     */
    public void reset() {
        sessionId = 0;
        timestamp = 0;
        listeners.clear();
    }

    /**
     * 主动发起进线发信，返回 timestamp（请求标识）
     */
    public long sendEnterQueue(final long sessionId, long userId) {
        // 0 is the only failure return: bad ids, no staff, or an SDK that has not finished
        // syncing.
        if (sessionId <= 0 || userId <= 0) {
            return 0;
        }
        if (SessionManager2.getStaff() == null) {
            return 0;
        }
        if (NIMClient.getStatus() != StatusCode.SYNC_DONE) {
            return 0;
        }

        // This timestamp doubles as the request id and overwrites any earlier pending request.
        long currentTimestamp = System.currentTimeMillis();
        this.sessionId = sessionId;
        this.timestamp = currentTimestamp;

        SessionStatusMessage statusMessage = new SessionStatusMessage();
        statusMessage.setSessionid(sessionId);
        statusMessage.setStaffid(SessionManager2.getStaff().getId());
        statusMessage.setUserid(userId);
        statusMessage.setTimestamp(currentTimestamp);
        statusMessage.setSessiontype("queue");

        NIMClient.getService(MsgService.class)
                .sendCustomNotification(MessageBuilder.createCustomNotification(statusMessage))
                .setCallback(new RequestCallback<Void>() {
                    // A successful send does not finish the request; the result comes later
                    // through onQueueNotification.
                    @Override
                    public void onSuccess(Void param) {
                    }

                    @Override
                    public void onFailed(int code) {
                        notifyListeners(sessionId, currentTimestamp, code, "发送失败，请稍后重试");
                    }

                    @Override
                    public void onException(Throwable exception) {
                        notifyListeners(sessionId, currentTimestamp, 500, "发送失败，请稍后重试");
                    }
                });
        return currentTimestamp;
    }

    /**
     * 判断 notification 是否属于当前 pending 请求，并回调
     *
     * @return true 表示该通知属于插队进线（无论是否匹配当前 pending 都被消费）
     */
    public boolean onQueueNotification(SessionSwitchNotification notification) {
        // Returning false lets the caller handle other session types itself.
        if (!"queue".equals(notification.getSessiontype())) {
            return false;
        }
        if (this.sessionId == 0) {
            // 本地无进行中的插队进线请求：不通知 listener，但仍消费此通知
            return true;
        }
        // A notification matches when either its old or its new session id equals the pending one.
        if (this.sessionId != notification.getOld_sessionid() && this.sessionId != notification.getSessionid()) {
            return true;
        }
        // A timestamp of 0 in the notification is treated as matching any pending request.
        if (notification.getTimestamp() > 0 && notification.getTimestamp() != this.timestamp) {
            // timestamp 不匹配，不属于当前请求
            return true;
        }
        String message = notification.getMessage();
        if (TextUtils.isEmpty(message)) {
            // Default texts are used only when the server sends none: 200 means success, and 401
            // or 405 means the visitor has left the queue.
            if (notification.getCode() == 200) {
                message = "提前进线成功";
            } else if (notification.getCode() == 401 || notification.getCode() == 405) {
                message = "访客已不在排队中，提前进线失败";
            } else {
                message = "提前进线失败，请稍后重试";
            }
        }
        notifyListeners(this.sessionId, this.timestamp, notification.getCode(), message);
        return true;
    }

    private void notifyListeners(long sessionId, long timestamp, int code, String msg) {
        // Ignores results for a request that is no longer pending, such as a late send failure
        // after a newer request or after a reset.
        if (this.sessionId != sessionId || this.timestamp != timestamp) {
            return;
        }
        // 先重置状态，再通知
        this.sessionId = 0;
        this.timestamp = 0;
        // Listeners are called on a copy of the list, so a listener can remove itself during the
        // callback.
        List<QueueEnterListener> snapshot = new ArrayList<>(listeners);
        for (QueueEnterListener listener : snapshot) {
            listener.onResult(sessionId, timestamp, code, msg);
        }
    }
}
