/*
 * Receives pushed chat messages and delivers each to its chat session, storing it and notifying
 * recent-contact listeners. A message is queued per session id in pendList when its session is not
 * known yet, or when sessions are still loading. A runnable then rechecks every second until the
 * session appears, and flushes the queue. Later messages for a session that still has a queue join
 * it, so delivery keeps arrival order.
 */
package com.qiyukf.desk.nimlib.biz.handler.talk;

import android.os.Handler;
import android.util.LongSparseArray;

import app.session.SessionManager2;
import app.model3.ChatSession;
import com.qiyukf.desk.nimlib.biz.handler.UIResponseHandler;
import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.talk.TalkNotify;
import com.qiyukf.desk.nimlib.common.infra.Handlers;
import com.qiyukf.desk.nimlib.invocation.NotificationCenter;
import com.qiyukf.desk.nimlib.log.NimLog;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.desk.nimlib.session.KefuMessage;
import com.qiyukf.desk.nimlib.session.MessageProcessor;
import com.qiyukf.desk.nimlib.session.MessageDao;
import com.qiyukf.desk.nimlib.session.MessageConverter;
import com.qiyukf.desk.nimlib.session.RecentContactImpl;
import com.qiyukf.desk.protocol.notification.SessionStatusHintNotification;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 聊天消息推送
 */
public class TalkNotifyHandler extends UIResponseHandler {

    /**
     * Created on first use by handler(); it runs the retry runnables.
     */
    private Handler handler;
    /**
     * Queue of waiting messages per session id; a key is present while that session is pending.
     * This object is also the lock for both maps.
     */
    private final LongSparseArray<ArrayList<KefuMessage>> pendList = new LongSparseArray<ArrayList<KefuMessage>>();
    /**
     * Retry runnable per pending session id, kept so onPend can cancel it.
     */
    private LongSparseArray<Runnable> runnableList = new LongSparseArray<Runnable>();

    @Override
    public void processResponse(Response response) {
        TalkNotify notify = (TalkNotify) response;
        if (notify.getHeader().getServiceId() == 101) {
            notify.getMsg().put(0, 2);
        }
        KefuMessage message = MessageProcessor.parseMessage(notify.getMsg());
        // Session status hint notifications are dropped here and never stored.
        if (message == null || message.getAttachment() instanceof SessionStatusHintNotification) {
            return;
        }
        checkAndProcess(message);
    }

    private void checkAndProcess(final KefuMessage message) {
        long sessionId = MessageConverter.resolveSessionId(message);
        // A message with no positive session id is dropped.
        if (sessionId > 0) {
            final long finalSessionId = sessionId;
            final ChatSession session = SessionManager2.getSessionManager().getSession(finalSessionId);
            if (!SessionManager2.getSessionManager().isSessionsLoaded() || session == null) {
                pend(finalSessionId, message);
                return;
            }
            // If a queue still exists, the new message joins its tail and the queue is flushed
            // now, so the message is not shown ahead of older waiting ones.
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
        // A cheap unlocked check comes first, and the answer is confirmed under the lock.
        if (pendList.get(sessionId) != null) {
            synchronized (pendList) {
                if (pendList.get(sessionId) != null) {
                    pended = true;
                }
            }
        }
        return pended;
    }

    private void pend(long sessionId, KefuMessage message) {
        synchronized (pendList) {
            ArrayList<KefuMessage> list = pendList.get(sessionId);
            // Only the first message for a session creates the queue and schedules a retry, so
            // there is one runnable per session. Example: messages m1 and m2 for session 42 arrive
            // before sessions load. m1 creates the queue and posts the retry, and m2 is appended.
            // Once session 42 is found, onPend delivers m1 then m2.
            if (list == null) {
                list = new ArrayList<>(2);
                pendList.put(sessionId, list);
                final long finalSessionId = sessionId;
                // retry every second until the session data is ready
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        final ChatSession session = SessionManager2.getSessionManager().getSession(finalSessionId);
                        if (!SessionManager2.getSessionManager().isSessionsLoaded() || session == null) {
                            // The runnable reposts itself, so it keeps polling once a second with
                            // no limit until the session is available or onPend cancels it.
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

    private void onPend(ChatSession session) {
        synchronized (pendList) {
            ArrayList<KefuMessage> list = pendList.get(session.getId());
            if (list != null) {
                // Duplicate UUIDs in the queue are delivered once, in the order of first arrival.
                Set<String> dup = new HashSet<>(list.size());
                for (KefuMessage msg : list) {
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

    private void process(KefuMessage message, ChatSession session) {
        try {
            processSafe(message, session);
        } catch (Throwable t) {
            NimLog.core("process talk notify error: " + t.toString());
        }
    }

    private void processSafe(KefuMessage message, ChatSession session) {
        // A message that waited for its session may meanwhile have come with the chat's history
        // from the server: it is stored and shown already.
        if (MessageDao.queryMessageByUuid(message.getUuid()) != null) {
            return;
        }
        message.attachUnicornSession(session);
        MessageDao.saveMessage(message);
        ArrayList<KefuMessage> msgList = new ArrayList<KefuMessage>();
        msgList.add(message);
        // Incoming messages go through receiveMessages, which returns the recent contact. Outgoing
        // ones only need their attachments preloaded and a contact built from the message.
        if (message.getDirect() == MsgDirectionEnum.In) {
            RecentContactImpl recent = MessageProcessor.receiveMessages(msgList, null);
            NotificationCenter.notifyRecentContact(recent);
        } else {
            MessageProcessor.preloadAttachments(msgList);
            RecentContactImpl recent = MessageConverter.createRecentContact(message);
            NotificationCenter.notifyRecentContact(recent);
        }
    }

    private Handler handler() {
        if (handler == null) {
            handler = Handlers.sharedInstance().newHandler();
        }
        return handler;
    }
}
