/*
 * Stores the messages from a sync response once local sessions are loaded, grouping them by
 * session and dropping duplicate uuids. It then builds recent contacts, notifies them, and for
 * unread command ids sends batched read receipts. processResponse starts checkAndProcess, which
 * reschedules itself until sessions are loaded and then calls process. process hands sessions not
 * held locally to onSessionNotExist and calls markAsRead at the end.
 */
package com.qiyukf.desk.nimlib.biz.handler.notify;

import android.os.Handler;
import android.util.LongSparseArray;

import app.session.SessionManager2;
import app.chat.network.ChatApi;
import app.http.HttpCallback;
import app.model3.ChatSession;
import com.qiyukf.desk.nimlib.biz.UICore;
import com.qiyukf.desk.nimlib.biz.handler.UIResponseHandler;
import com.qiyukf.desk.nimlib.biz.request.notify.BatchMarkReadRequest;
import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.notify.SyncUnreadMsgResponse;
import com.qiyukf.desk.nimlib.biz.task.RetryPolicy;
import com.qiyukf.desk.nimlib.common.infra.Handlers;
import com.qiyukf.desk.nimlib.invocation.NotificationCenter;
import com.qiyukf.desk.nimlib.log.NimLog;
import com.qiyukf.desk.nimlib.push.packet.marshal.Property;
import com.qiyukf.desk.nimlib.session.KefuMessage;
import com.qiyukf.desk.nimlib.session.MessageProcessor;
import com.qiyukf.desk.nimlib.session.MessageDao;
import com.qiyukf.desk.nimlib.session.MessageConverter;
import com.qiyukf.desk.nimlib.session.RecentContactImpl;
import com.qiyukf.desk.protocol.notification.TransferNotification;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 处理同步下来的离线消息：保存消息、更新最近联系人，并向服务器批量回执已读
 */
public class SyncUnreadMsgResponseHandler extends UIResponseHandler {

    /** session相关数据没ready时，用于延后处理 */
    private Handler handler = Handlers.sharedInstance().newHandler();

    @Override
    public void processResponse(final Response response) {
        if (response.isSuccess()) {
            checkAndProcess(response, true);
        }
    }

    /**
     * Retries every 1000 ms while sessions are not loaded, and each retry passes countToUnread
     * false, so a delayed batch is saved but never goes through receiveMessages. A Throwable from
     * process is logged and swallowed, and the batch is not retried.
     */
    private void checkAndProcess(final Response response, final boolean countToUnread) {
        if (!SessionManager2.getSessionManager().isSessionsLoaded()) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAndProcess(response, false);
                }
            }, 1000);
        } else {
            try {
                process(response, countToUnread);
            } catch (Throwable e) {
                NimLog.core("process offline msg error, " + e.toString());
            }
        }
    }

    private void process(Response response, boolean countToUnread) {
        // Commands 4 and 100 mark an unread batch; 100, read from the header, also marks it as
        // ysf.
        boolean unread = (response.commandid() == 4 || response.commandid() == 100);
        List<Property> msgs = ((SyncUnreadMsgResponse) response).getMsgs();
        boolean ysf = response.getHeader().getCommandId() == 100;
        LongSparseArray<ArrayList<KefuMessage>> msgHistories = new LongSparseArray<>();
        LongSparseArray<String> nicks = new LongSparseArray<>();
        Set<String> uuids = new HashSet<>(msgs.size());
        for (Property prop : msgs) {
            // Props are changed in place: tag 13 becomes 1, and for ysf tag 0 becomes 2, which
            // markAsRead later reads as session type 2.
            prop.put(13, 1);
            if (ysf) {
                prop.put(0, 2);
            }
            KefuMessage history = MessageProcessor.parseMessage(prop);
            // Props that fail to parse or resolve to a non-positive session id are skipped here,
            // but markAsRead still reads them.
            if (history == null) {
                continue;
            }
            long sessionId = MessageConverter.resolveSessionId(history);
            if (sessionId <= 0) {
                continue;
            }
            ArrayList<KefuMessage> list = msgHistories.get(sessionId);
            if (list == null) {
                list = new ArrayList<>();
                msgHistories.put(sessionId, list);
            }
            // Dedup spans the whole batch; the session's nick is taken from tag 6 of the last
            // message kept for it.
            if (!uuids.contains(history.getUuid())) {
                list.add(history);
                uuids.add(history.getUuid());
                nicks.put(sessionId, prop.get(6));
            }
        }

        ArrayList<RecentContactImpl> recents = new ArrayList<>();
        for (int i = 0; i < msgHistories.size(); i++) {
            long sessionId = msgHistories.keyAt(i);
            ArrayList<KefuMessage> list = msgHistories.valueAt(i);
            ChatSession session = SessionManager2.getSessionManager().getSession(sessionId);
            RecentContactImpl recent = null;
            if (session != null) {
                for (KefuMessage msg : list) {
                    if (msg.getAttachment() instanceof TransferNotification) {
                        session.setNew(true);
                    }
                    msg.attachUnicornSession(session);
                }
                // Only an unread batch on its first pass goes through receiveMessages. Otherwise
                // attachments are preloaded and the recent contact comes from the list's last
                // message in arrival order.
                if (unread && countToUnread) {
                    recent = MessageProcessor.receiveMessages(list, nicks.get(sessionId));
                } else {
                    MessageProcessor.preloadAttachments(list);
                    recent = MessageConverter.createRecentContact(list.get(list.size() - 1));
                }
                MessageDao.saveMessages(list);
            } else {
                // No recent contact is produced for sessions that are not held locally; their
                // messages are saved later from the HTTP callback.
                onSessionNotExist(sessionId, list);
            }
            if (recent != null) {
                recents.add(recent);
            }
        }
        NotificationCenter.notifyRecentContact(recents);
        // Depends only on the command id, so delayed batches are receipted too.
        if (unread) {
            markAsRead((SyncUnreadMsgResponse) response);
        }
    }

    private void onSessionNotExist(long sessionId, final ArrayList<KefuMessage> messages) {
        ChatApi.getSession(sessionId, new HttpCallback<ChatSession>() {
            @Override
            public void onResult(int code, ChatSession data) {
                // A null session from the server drops these messages unsaved.
                if (data != null) {
                    for (KefuMessage message : messages) {
                        message.attachUnicornSession(data);
                        if (message.getAttachment() instanceof TransferNotification) {
                            // The new flag is set only if the session has since appeared locally.
                            ChatSession session = SessionManager2.getSessionManager().getSession(data.getId());
                            if (session != null) {
                                session.setNew(true);
                            }
                        }
                    }
                    MessageDao.saveMessages(messages);
                }
            }
        });
    }

    /** 按会话类型批量向服务器发送已读回执 */
    private void markAsRead(SyncUnreadMsgResponse response) {
        List<Property> msgs = response.getMsgs();
        List<Long> talkIdList = new ArrayList<>();
        List<Long> ysfIdList = new ArrayList<>();
        Map<String, Long> teamIdMap = new HashMap<>();
        for (Property prop : msgs) {
            // Server id comes from tag 12 and session type from tag 0; types other than 0, 1 and 2
            // are ignored.
            long serverId = prop.getLong(12);
            int sessionType = prop.getInteger(0);
            if (sessionType == 2) {
                ysfIdList.add(serverId);
            } else {
                if (sessionType == 0) {
                    talkIdList.add(serverId);
                } else if (sessionType == 1) {
                    String tid = prop.get(1);
                    Long id = teamIdMap.get(tid);
                    // Only the highest server id per team id (tag 1) is kept, e.g. ids 5 then 9
                    // for one team send 9 alone.
                    if (id == null || id < serverId) {
                        teamIdMap.put(tid, serverId);
                    }
                }
            }
        }

        // At most three requests are sent, one per non-empty group, each with its own service and
        // command id and with RetryPolicy.NULL.
        if (!talkIdList.isEmpty()) {
            BatchMarkReadRequest request = new BatchMarkReadRequest();
            request.setSid((byte) 7);
            request.setCid((byte) 2);
            request.setIdList(talkIdList);
            UICore.sharedInstance().sendRequest(request, RetryPolicy.NULL);
        }
        if (!teamIdMap.isEmpty()) {
            List<Long> list = new ArrayList<>(teamIdMap.values());
            BatchMarkReadRequest request = new BatchMarkReadRequest();
            request.setSid((byte) 8);
            request.setCid((byte) 3);
            request.setIdList(list);
            UICore.sharedInstance().sendRequest(request, RetryPolicy.NULL);
        }
        if (!ysfIdList.isEmpty()) {
            BatchMarkReadRequest request = new BatchMarkReadRequest();
            request.setSid((byte) 101);
            request.setCid((byte) 2);
            request.setIdList(ysfIdList);
            UICore.sharedInstance().sendRequest(request, RetryPolicy.NULL);
        }
    }
}
