package com.qiyukf.desk.nimlib.biz.handler.talk;

import android.os.Handler;
import android.util.LongSparseArray;

import com.qiyukf.desk.application.AppProfile;
import com.qiyukf.desk.model.UnicornSession;
import com.qiyukf.desk.nimlib.biz.handler.UIResponseHandler;
import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.talk.TalkNotify;
import com.qiyukf.desk.nimlib.common.infra.Handlers;
import com.qiyukf.desk.nimlib.invocation.NotificationCenter;
import com.qiyukf.desk.nimlib.log.NimLog;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.desk.nimlib.session.IMMessageImpl;
import com.qiyukf.desk.nimlib.session.MessageReceiver;
import com.qiyukf.desk.nimlib.session.MsgDBHelper;
import com.qiyukf.desk.nimlib.session.MsgHelper;
import com.qiyukf.desk.nimlib.session.RecentContactImpl;
import com.qiyukf.desk.protocol.notification.SessionClosedAttachment;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 聊天消息推送
 */
public class TalkNotifyHandler extends UIResponseHandler {

    /**
     * pendList holds, per session id, messages waiting for that session to be known; runnableList
     * holds the matching retry task so the flush can cancel it.
     */
    private Handler handler;
    private final LongSparseArray<ArrayList<IMMessageImpl>> pendList = new LongSparseArray<ArrayList<IMMessageImpl>>();
    private LongSparseArray<Runnable> runnableList = new LongSparseArray<Runnable>();

    @Override
    public void processResponse(Response response) {
        TalkNotify notify = (TalkNotify) response;
        // Pushes from service 101 get field 0 set to 2 before conversion, the same marker roaming
        // history uses.
        if (notify.getHeader().getServiceId() == 101) {
            notify.getMsg().put(0, 2);
        }
        IMMessageImpl message = MessageReceiver.toMessage(notify.getMsg());
        // Null conversions and session-closed attachments are dropped without being stored.
        if (message == null || message.getAttachment() instanceof SessionClosedAttachment) {
            return;
        }
        checkAndProcess(message);
    }

    private void checkAndProcess(final IMMessageImpl message) {
        long sessionId = MsgHelper.sessionIdOfMsg(message);
        // Messages without a positive session id are ignored.
        if (sessionId > 0) {
            final long finalSessionId = sessionId;
            final UnicornSession session = AppProfile.getSessionManager().getSession(finalSessionId);
            // Messages queue while session data is not ready or the session is unknown.
            if (!AppProfile.getSessionManager().isDataReady() || session == null) {
                pend(finalSessionId, message);
                return;
            }
            // Once a queue exists for the session, the new message joins it and the whole queue is
            // flushed, so earlier messages are processed first and arrival order holds.
            if (pended(finalSessionId)) {
                pend(finalSessionId, message);
                onPend(session);
            } else {
                process(message, session);
            }
        }
    }

    private boolean pended(long sessionId) {
        boolean pended = false;
        if (pendList.get(sessionId) != null) {
            synchronized (pendList) {
                if (pendList.get(sessionId) != null) {
                    pended = true;
                }
            }
        }
        return pended;
    }

    private void pend(long sessionId, IMMessageImpl message) {
        synchronized (pendList) {
            ArrayList<IMMessageImpl> list = pendList.get(sessionId);
            if (list == null) {
                // The first message for a session creates the queue and schedules a single retry
                // task; later messages only append.
                list = new ArrayList<>(2);
                pendList.put(sessionId, list);
                final long finalSessionId = sessionId;
                // retry every second until the session data is ready
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        final UnicornSession session = AppProfile.getSessionManager().getSession(finalSessionId);
                        if (!AppProfile.getSessionManager().isDataReady() || session == null) {
                            // Retries every second with no limit until the session can be found.
                            handler().postDelayed(this, 1000);
                            return;
                        }
                        onPend(session);
                    }
                };
                handler().postDelayed(runnable, 1000);
                runnableList.append(sessionId, runnable);
                pendList.append(sessionId, list);
            }
            list.add(message);
        }
    }

    /**
     * The flush processes each uuid once in queue order, then drops the queue and cancels the
     * retry, all under the lock so pend cannot add in between.
     */
    private void onPend(UnicornSession session) {
        synchronized (pendList) {
            ArrayList<IMMessageImpl> list = pendList.get(session.getId());
            if (list != null) {
                Set<String> dup = new HashSet<>(list.size());
                for (IMMessageImpl msg : list) {
                    if (!dup.contains(msg.getUuid())) {
                        dup.add(msg.getUuid());
                        process(msg, session);
                    }
                }
                pendList.remove(session.getId());
                Runnable runnable = runnableList.get(session.getId());
                if (runnable != null) {
                    handler().removeCallbacks(runnable);
                    runnableList.remove(session.getId());
                }
            }
        }
    }

    /**
     * Errors are logged and swallowed, so one bad message does not stop the rest of a flush.
     */
    private void process(IMMessageImpl message, UnicornSession session) {
        try {
            processSafe(message, session);
        } catch (Throwable t) {
            NimLog.core("process talk notify error: " + t.toString());
        }
    }

    private void processSafe(IMMessageImpl message, UnicornSession session) {
        message.attachUnicornSession(session);
        MsgDBHelper.saveMessage(message);
        ArrayList<IMMessageImpl> msgList = new ArrayList<IMMessageImpl>();
        msgList.add(message);
        // Incoming messages go through MessageReceiver.notify; outgoing ones download attachments
        // and update the recent contact directly.
        if (message.getDirect() == MsgDirectionEnum.In) {
            RecentContactImpl recent = MessageReceiver.notify(msgList, null);
            NotificationCenter.notifyRecentContact(recent);
        } else {
            MessageReceiver.downloadAttachments(msgList);
            RecentContactImpl recent = MsgHelper.updateRecentContact(message);
            NotificationCenter.notifyRecentContact(recent);
        }
    }

    /**
     * The handler is created on first use.
     */
    private Handler handler() {
        if (handler == null) {
            handler = Handlers.sharedInstance().newHandler();
        }
        return handler;
    }
}
