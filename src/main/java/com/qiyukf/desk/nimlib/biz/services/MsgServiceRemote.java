/*
 * Implements the message service from three sources: MessageDao for local storage, UICore requests
 * for server calls, and NosManager for file uploads. Every IMMessage passed in is cast to
 * KefuMessage, so any other implementation fails with ClassCastException. Lists of messages and
 * recent contacts read from the database are patched before they are returned: a stored fail
 * status becomes sending while SessionTracker still reports the message as pending. Where a
 * callback or task replies later, the transaction is captured in a final local first, so the reply
 * goes to the call that started it.
 */
package com.qiyukf.desk.nimlib.biz.services;

import android.text.TextUtils;

import app.session.SessionManager2;
import app.model3.ChatSession;
import com.qiyukf.desk.nimlib.SDKCache;
import com.qiyukf.desk.nimlib.SDKState;
import com.qiyukf.desk.nimlib.biz.UICore;
import com.qiyukf.desk.nimlib.biz.request.misc.TransVoiceToTextRequest;
import com.qiyukf.desk.nimlib.biz.request.talk.CommandRequest;
import com.qiyukf.desk.nimlib.biz.request.talk.GetRoamingMessageRequest;
import com.qiyukf.desk.nimlib.biz.request.ysf.YsfCommandRequest;
import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.task.RetryPolicy;
import com.qiyukf.desk.nimlib.biz.task.SendRequestTask;
import com.qiyukf.desk.nimlib.database.NimDatabases;
import app.event.CallDispatcher;
import app.thread.HandlerFactory;
import com.qiyukf.desk.nimlib.invocation.NotificationCenter;
import app.event.AbortableFutureBase;
import app.event.CurrentRequestHolder;
import com.qiyukf.desk.nimlib.invocation.Transaction;
import com.qiyukf.desk.nimlib.log.NimLog;
import com.qiyukf.desk.nimlib.net.http.upload.NosManager;
import com.qiyukf.desk.nimlib.net.http.upload.UploadCallback;
import com.qiyukf.desk.nimlib.notifier.CleanNotify;
import com.qiyukf.desk.nimlib.push.packet.marshal.Property;
import com.qiyukf.desk.nimlib.sdk.AbortableFuture;
import com.qiyukf.desk.nimlib.sdk.InvocationFuture;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.FileAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.MsgAttachmentParser;
import com.qiyukf.desk.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.RecentContact;
import com.qiyukf.desk.nimlib.session.KefuMessage;
import com.qiyukf.desk.nimlib.session.SessionTracker;
import com.qiyukf.desk.nimlib.session.MessageProcessor;
import com.qiyukf.desk.nimlib.session.MessageSender;
import com.qiyukf.desk.nimlib.session.MsgAttachmentCreator;
import com.qiyukf.desk.nimlib.session.MessageDao;
import com.qiyukf.desk.nimlib.session.MessageConverter;
import com.qiyukf.desk.nimlib.session.RecentContactImpl;
import com.qiyukf.desk.utils.string.MD5;
import com.qiyukf.desk.utils.string.StringUtil;
import com.qiyukf.rpccommon.http.download.DownloadRegistry;
import com.qiyukf.rpccommon.http.download.DownloadTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Asynchronous methods answer through getCurrent() and InvocationManager.reply and return
 * null. The Block variants return their result directly.
 */
public class MsgServiceRemote extends CurrentRequestHolder implements MsgService {
    @Override
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        // MessageSender owns the reply for this call; the transaction is passed along and nothing
        // is returned here.
        MessageSender.sendMessage((KefuMessage) message, resend, getCurrent());
        return null;
    }

    @Override
    public void updateMessage(IMMessage message) {
        MessageDao.updateMessage((KefuMessage) message);
    }

    @Override
    public InvocationFuture<Void> saveMessageToLocal(IMMessage message, boolean notify, boolean recent) {
        MessageDao.saveMessage((KefuMessage) message);
        // The caller is answered with 200 right after the save, before any notifications are
        // posted, whatever notify and recent are set to.
        getCurrent().setResult(200);
        CallDispatcher.reply(getCurrent());
        if (notify) {
            // Observers take a list, so the single message is wrapped in a one-element list.
            List<KefuMessage> list = new ArrayList<>(1);
            list.add((KefuMessage) message);
            NotificationCenter.notifyReceiveMessage(list);
        }

        if (recent) {
            // The recent contact is built from this message alone, not read back from the
            // database.
            RecentContactImpl recentContact = MessageConverter.createRecentContact((KefuMessage) message);
            NotificationCenter.notifyRecentContact(recentContact);
        }
        return null;
    }

    @Override
    public InvocationFuture<Void> saveMessagesToLocal(List<IMMessage> messages) {
        List<KefuMessage> list = new ArrayList<>(messages.size());
        // Deduplication is by uuid. A message without one gets a fresh uuid and is always saved; a
        // message with one is saved only when MessageDao finds no stored id for it (0). For
        // example, a batch of three (no uuid, a stored uuid, an unseen uuid) saves two. Two
        // messages in the same batch that share an unseen uuid are both saved, because only stored
        // rows are checked, not the list being built.
        for (IMMessage msg : messages) {
            KefuMessage impl = (KefuMessage) msg;
            if (TextUtils.isEmpty(impl.getUuid())) {
                // 生成唯一主键
                impl.setUuid(StringUtil.get32UUID());
                list.add(impl);
            } else if (MessageDao.queryMessageIdByUuid(impl.getUuid()) == 0) {
                list.add(impl);
            }
        }
        // The reply is 200 even when every message was skipped and the list is empty.
        MessageDao.saveMessages(list);
        getCurrent().setResult(200);
        CallDispatcher.reply(getCurrent());
        return null;
    }

    @Override
    public AbortableFuture downloadAttachment(IMMessage message, boolean download) {
        final DownloadTask task = MessageProcessor.downloadAttachment((KefuMessage) message, download, getCurrent());
        // Without a download task there is nothing to abort, so no future is returned. Abort cancels
        // the download and reports false.
        return task == null ? null : new AbortableFutureBase<DownloadTask>(task) {
            @Override
            public boolean abort() {
                // result is the DownloadTask that was handed to the constructor above.
                DownloadRegistry.getInstance().cancel(result);
                return false;
            }
        };
    }

    @Override
    public InvocationFuture<List<IMMessage>> queryMessageListEx(IMMessage anchor, QueryDirectionEnum direction,
                                                                int limit, boolean containAnchor) {
        // containAnchor asks for the oldest first; an older page leaves the anchor out (time below the anchor's)
        KefuMessage from = (KefuMessage) anchor, before = new KefuMessage();
        // The probe message copies only the visitor id, the foreign id and a time from the anchor;
        // MessageDao queries by these.
        before.setVisitorId(from.getVisitorId());
        before.setForeignId(from.getForeignId());
        // For an anchor at time 1000, QUERY_OLD searches from 999 and any other direction from
        // 1000.
        before.setTime(from.getTime() - (direction == QueryDirectionEnum.QUERY_OLD ? 1 : 0));
        return replyMsgList(MessageDao.queryHistory(before, direction, limit, containAnchor));
    }

    @Override
    public InvocationFuture<List<IMMessage>> pullMessageHistory(IMMessage anchor, int limit, boolean persist) {
        // A toTime of 0 together with QUERY_OLD leaves the lower end of the window at 0.
        return pullMessageHistoryEx(anchor, 0, limit, QueryDirectionEnum.QUERY_OLD, persist);
    }

    @Override
    public InvocationFuture<List<IMMessage>> pullMessageHistoryEx(IMMessage anchor, long toTime, int limit,
                                                                  QueryDirectionEnum direction, boolean persist) {
        // A null anchor, or one that is not a KefuMessage, sends no request; the method returns
        // null either way.
        if (anchor != null && anchor instanceof KefuMessage) {
            KefuMessage impl = (KefuMessage) anchor;
            // Any direction other than QUERY_OLD counts as fetching newer messages.
            boolean after = direction != QueryDirectionEnum.QUERY_OLD;

            // from and to are ordered by direction. With anchor time 5000, toTime 0 and QUERY_OLD,
            // from is 0 and to is 5000; with a newer direction, from is 5000 and to is toTime.
            long from = after ? anchor.getTime() : toTime, to = after ? toTime : anchor.getTime();
            GetRoamingMessageRequest request = new GetRoamingMessageRequest(impl.getNimId(), impl.getSessionType(), from,
                    to, impl.getServerId(), limit, after, persist);
            // The transaction rides on the request, so the server response answers this call.
            request.setAttachment(getCurrent());
            UICore.sharedInstance().sendRequest(request);
        }
        return null;
    }

    @Override
    public InvocationFuture<List<IMMessage>> searchMessageHistory(String keyword, List<String> fromAccounts,
                                                                  IMMessage anchor, int limit) {
        // Search results get the same status patching and success reply as queryMessageListEx.
        return replyMsgList(MessageDao.queryMessagesByContent(keyword, fromAccounts, anchor, limit));
    }

    @Override
    public InvocationFuture queryRecentContacts() {
        Transaction transaction = getCurrent();
        List<RecentContact> recentContacts = MessageDao.queryRecentContacts();
        // Contacts whose last message failed but is still pending are reported as sending before
        // the reply.
        fixRecentStatus(recentContacts);
        transaction.setSuccess(recentContacts);
        CallDispatcher.reply(transaction);
        return null;
    }

    @Override
    public List<RecentContact> queryRecentContactsBlock() {
        List<RecentContact> recentContacts = MessageDao.queryRecentContacts();
        // This is the synchronous twin of queryRecentContacts, with the same status patching.
        fixRecentStatus(recentContacts);
        return recentContacts;
    }

    @Override
    public InvocationFuture<Void> replaceRecent(RecentContact recent) {
        // The single contact is wrapped in a one-element list for the batch DAO call.
        MessageDao.replaceRecentContacts(Collections.singletonList(recent));
        return null;
    }

    @Override
    public void replaceRecentList(List<RecentContact> recentContacts) {
        MessageDao.replaceRecentContacts(recentContacts);
    }

    @Override
    public void clearMsgDatabase(boolean clearRecent) {
        // Nothing is cleared while the database is not open.
        if (NimDatabases.getInstance().opened()) {
            MessageDao.clearMessages(clearRecent);
            if (clearRecent) {
                // A null contact in the deletion notice stands for all recent contacts.
                NotificationCenter.notifyRecentContactDeleted(null);
            }
        }
    }

    @Override
    public void deleteRecentContact(RecentContact recent) {
        // Deletes the contact without notifying observers, unlike deleteRecentContact2.
        requestDeleteRecentContact(recent.getSessionId(), recent.getSessionType());
    }

    @Override
    public void deleteRecentContact2(long sessionId, SessionTypeEnum type) {
        requestDeleteRecentContact(sessionId, type);

        // The deletion notice carries a contact holding only the session id and the type.
        RecentContactImpl recent = new RecentContactImpl();
        recent.setSessionId(sessionId);
        recent.setSessionType(type);
        NotificationCenter.notifyRecentContactDeleted(recent);
    }

    @Override
    public AbortableFuture<String> transVoiceToText(String fileId, String filePath, long duration) {
        // A null path or a missing file is rejected before any upload or request.
        if (filePath == null || !new File(filePath).exists()) {
            throw new IllegalArgumentException("Invalid audio path.");
        }

        // The sample value goes into the request as property 1, as a string.
        int sample = 16000;
        int tempSample = sample;
        final Transaction transaction = getCurrent();
        // The upload is keyed by the file's MD5. On success the returned URL serves as the file
        // id.
        if (TextUtils.isEmpty(fileId)) {
            // 先上传音频文件，拿到地址后再转换
            NosManager.getInstance().upload(filePath, MD5.getStreamMD5(filePath), transaction, new UploadCallback() {
                @Override
                public void onProgress(Object param, long uploaded, long total) {

                }

                @Override
                public void onSuccess(Object param, String nosUrl) {
                    executeVoiceToText(nosUrl, duration, tempSample, transaction);
                }

                @Override
                public void onFailure(Object param, int responseCode, String errorMessage) {
                    // On failure the caller gets the upload response code and a null reply.
                    transaction.setResult(responseCode);
                    transaction.setReply(null);
                    CallDispatcher.reply(transaction);
                }

                @Override
                public void onCanceled(Object param) {
                    // A cancelled upload is reported as a failure with code 400 and no message.
                    onFailure(param, 400, null);
                }
            });
        } else {
            executeVoiceToText(fileId, duration, sample, transaction);
        }
        return null;
    }

    @Override
    public void migrateMessages(String oldId, String newId, boolean isYsf) {
        // The application context from SDKCache is needed by the DAO migration.
        MessageDao.migrateMessages(SDKCache.getContext(), oldId, newId, isYsf);
    }

    private void executeVoiceToText(String fileId, long duration, int sample, Transaction transaction) {
        // Property keys: 0 is the format "AAC", 1 the sample value as a string, 2 the file id or
        // URL, 3 the duration. The transaction is attached so the response answers the caller.
        TransVoiceToTextRequest request = new TransVoiceToTextRequest();
        Property property = new Property();
        property.put(0, "AAC");
        property.put(1, String.valueOf(sample));
        property.put(2, fileId);
        property.put(3, duration);
        request.setVoice(property);
        request.setAttachment(transaction);
        UICore.sharedInstance().sendRequest(request);
    }

    @Override
    public void setChattingAccount(long account, SessionTypeEnum type) {
        // -1 records that no session is being chatted and clears notifications without touching
        // unread counts.
        if (-1 == account) {
            SDKState.setChattingSession(account);
            CleanNotify.clear();
        } else {
            // Any other account is recorded and then marked read. Account 0 is recorded, but
            // clearUnreadCount does nothing for it because it is not positive.
            SDKState.setChattingSession(account);
            clearUnreadCount(account, type);
        }
    }

    @Override
    public void clearUnreadCount(long account, SessionTypeEnum type) {
        // Only positive accounts are marked read, once the updates already posted have landed: the
        // recent contact read now may be older than one on its way, which it would then replace.
        if (account > 0) {
            HandlerFactory.getMainHandler().post(() -> markUnreadMessage(account, type));
            // Notifications are cleared at once, before the posted read marking runs.
            CleanNotify.clear();
        }
    }

    @Override
    public void updateIMMessageStatus(IMMessage message, boolean notify) {
        // Unlike updateMessage, only updateChangedFields is used here. The status notification
        // goes out only when notify is set.
        MessageDao.updateChangedFields((KefuMessage) message);
        if (notify) {
            NotificationCenter.notifyMsgStatus(message);
        }
    }

    @Override
    public void registerCustomAttachmentParser(MsgAttachmentParser parser) {
        // Registers the parser under the custom message type's value, in the shared
        // MsgAttachmentCreator.
        MsgAttachmentCreator.getInstance().registerParser(MsgTypeEnum.custom.getValue(), parser);
    }

    @Override
    public void updateMessage(IMMessage message, boolean notify) {
        MessageDao.updateMessage((KefuMessage) message);
        if (notify) {
            NotificationCenter.notifyMsgStatus(message);
        }
    }

    @Override
    public InvocationFuture<IMMessage> queryMessage(String uuid) {
        Transaction transaction = getCurrent();
        // The reply carries whatever MessageDao returns for the uuid, with no status patching.
        transaction.setSuccess(MessageDao.queryMessageByUuid(uuid));
        CallDispatcher.reply(transaction);
        return null;
    }

    @Override
    public void clearChattingHistory(long visitorId, String foreignId) {
        // Messages are deleted by visitor and foreign id; no observers are notified.
        MessageDao.deleteMessagesByVisitor(visitorId, foreignId);
    }

    /**
     * Uploads the file and answers with the same attachment, its URL set.
     */
    @Override
    public AbortableFuture<FileAttachment> sendFile(final FileAttachment attachment) {
        final Transaction transaction = getCurrent();
        // A missing MD5 is computed from the file and stored on the attachment itself before it
        // keys the upload.
        if (TextUtils.isEmpty(attachment.getMd5())) {
            attachment.setMd5(MD5.getStreamMD5(attachment.getPath()));
        }
        final NosManager.UploadRunnable upload = NosManager.getInstance().upload(attachment.getPath(),
                attachment.getMd5(), transaction, new UploadCallback() {
                    @Override
                    public void onProgress(Object param, long uploaded, long total) {
                    }

                    @Override
                    public void onSuccess(Object param, String url) {
                        // The same attachment object given by the caller gets its URL set and is
                        // returned as the result.
                        attachment.setUrl(url);
                        transaction.setSuccess(attachment);
                        CallDispatcher.reply(transaction);
                    }

                    @Override
                    public void onFailure(Object param, int responseCode, String errorMessage) {
                        // On failure only the response code is set; no attachment is returned as
                        // the result.
                        transaction.setResult(responseCode);
                        CallDispatcher.reply(transaction);
                    }

                    @Override
                    public void onCanceled(Object param) {
                        // Cancellation is reported as a failure with code 400.
                        onFailure(param, 400, null);
                    }
                });
        return new AbortableFutureBase<FileAttachment>(attachment) {
            @Override
            public boolean abort() {
                NosManager.getInstance().abort(upload);
                // Abort hands the upload runnable back to NosManager and always reports true,
                // unlike downloadAttachment, which reports false.
                return true;
            }
        };
    }

    /**
     * Like sendCustomNotification, and resent while unanswered (the message retry policy).
     */
    @Override
    public InvocationFuture<Void> sendImportantNotification(CustomNotification notification) {
        return sendCommand(notification, RetryPolicy.MESSAGE);
    }

    @Override
    public InvocationFuture<Void> sendCustomNotification(CustomNotification notification) {
        // The only difference from sendImportantNotification is RetryPolicy.DEFAULT instead of
        // MESSAGE.
        return sendCommand(notification, RetryPolicy.DEFAULT);
    }

    private InvocationFuture<Void> sendCommand(CustomNotification notification, RetryPolicy policy) {
        // An empty session id or a null session type throws before anything is logged or sent.
        if (TextUtils.isEmpty(notification.getSessionId()) || notification.getSessionType() == null) {
            throw new IllegalArgumentException("illegal receiver");
        }

        NimLog.test("send custom notification: " + notification.getAttachment().toJson(true));

        final Transaction transaction = getCurrent();
        // Keys: 2 is the session id, 1 the system message type derived from the session type, 5
        // the attachment JSON. 7 is set to 1 only when the notification is not limited to online
        // users, and 8 holds the APNs text when it is non-empty. An online-only notification
        // without APNs text therefore carries keys 1, 2 and 5 only.
        Property msg = new Property();
        msg.put(2, notification.getSessionId());
        msg.put(1, MessageConverter.sessionTypeToSysMsgType(notification.getSessionType()));
        msg.put(5, notification.getAttachment().toJson(true));
        if (!notification.isSendToOnlineUserOnly()) {
            msg.put(7, 1);
        }
        if (!TextUtils.isEmpty(notification.getApnsText())) {
            msg.put(8, notification.getApnsText());
        }

        CommandRequest request;
        // Ysf sessions use the YsfCommandRequest subclass; all other types use the plain
        // CommandRequest.
        if (notification.getSessionType() == SessionTypeEnum.Ysf) {
            request = new YsfCommandRequest();
        } else {
            request = new CommandRequest();
        }
        request.setMsg(msg);
        // The reply waits for the server response and carries its result code, after retries under
        // the given policy.
        SendRequestTask task = new SendRequestTask(request, policy) {
            @Override
            public void onResult(Response res) {
                transaction.setResult(res.getResCode());
                CallDispatcher.reply(transaction);
            }
        };

        // Queued as a send task that carries the retry policy, rather than sent directly through
        // sendRequest like the other requests here.
        UICore.sharedInstance().addSendTask(task);
        return null;
    }

    private void markUnreadMessage(long account, SessionTypeEnum type) {
        // Runs on the main handler. It does nothing when the session or its recent contact is
        // missing.
        ChatSession session = SessionManager2.getSessionManager().getSession(account);
        if (session != null && session.getRecentContact() != null) {
            RecentContactImpl recent = (RecentContactImpl) session.getRecentContact();
            // The write happens only when there are unread messages or the session is flagged new,
            // so a session already read costs no database update.
            if (recent.getUnreadCount() > 0 || session.isNew()) {
                session.setNew(false);
                // The database, the in-memory count and the new flag are all reset before
                // observers see the contact.
                MessageDao.clearUnreadCount(account, type.getValue());
                recent.setUnreadCount(0);
                fixRecentStatus(recent);
                NotificationCenter.notifyRecentContact(recent);
            }
        }
    }

    /**
     * Shared reply path for the message queries. It patches statuses in place, replies with
     * success and returns null.
     */
    private InvocationFuture<List<IMMessage>> replyMsgList(List<KefuMessage> list) {
        Transaction transaction = getCurrent();
        fixMsgStatus(list);
        transaction.setSuccess(list);
        CallDispatcher.reply(transaction);
        return null;
    }

    private void fixMsgStatus(List<KefuMessage> msg) {
        for (KefuMessage impl : msg) {
            // A stored fail whose uuid SessionTracker still reports as pending is shown as
            // sending. For any other status, an active uuid marks the attachment as transferring.
            if (impl.getStatus() == MsgStatusEnum.fail) {
                if (SessionTracker.getInstance().isPending(impl.getUuid())) {
                    impl.setStatus(MsgStatusEnum.sending);
                }
            } else {
                if (SessionTracker.getInstance().isActive(impl.getUuid())) {
                    impl.setAttachStatus(AttachStatusEnum.transferring);
                }
            }
        }
    }

    private void fixRecentStatus(List<RecentContact> recentContacts) {
        for (RecentContact recent : recentContacts) {
            fixRecentStatus((RecentContactImpl) recent);
        }
    }

    private void fixRecentStatus(RecentContactImpl impl) {
        if (impl.getMsgStatus() == MsgStatusEnum.fail) {
            // Recent contacts are checked by their recent message id, and only the fail status is
            // patched.
            if (SessionTracker.getInstance().isPending(impl.getRecentMessageId())) {
                impl.setMsgStatus(MsgStatusEnum.sending);
            }
        }
    }

    private void requestDeleteRecentContact(long account, SessionTypeEnum type) {
        // Removes the contact through MessageDao alone.
        MessageDao.deleteRecentContact(account, type);
    }
}
