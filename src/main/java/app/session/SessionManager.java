/*
 * Keeps an in-memory table of the agent's open chat sessions and keeps it in step with the server
 * over HTTP and with the IM SDK. start registers four SDK observers and takes the handlers. init
 * then loads the session list and the quick replies. Custom notifications arrive in
 * onCustomNotification, which switches on the command id to open, transfer, update or close
 * sessions, save local system messages and launch video calls. Most session changes go to the
 * registered SessionListeners and are queued on a HistoryLoader, while removals and list changes
 * also push a fresh unread total to the TabSelectListeners. stop unregisters the observers and
 * clears the stores.
 */
package app.session;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import app.BaseApplication;
import com.qiyukf.desk.nimlib.SDKState;
import app.chat.MessageAudit;
import app.chat.MessageRecommendHelper;
import app.chat.MiniTrashHelper;
import app.chat.network.ChatApi;
import app.chat.network.HistoryLoader;
import android.util.LongSparseArray;
import com.qiyukf.desk.nimlib.invocation.NotificationCenter;
import app.http.HttpCallback;
import app.model3.ChatSession;
import app.model3.CustomerProfile;
import app.model3.QuickReplyList;
import app.model3.RateSwitchConfig;
import app.model3.SessionAndTransferList;
import app.notification.MessageNotifier;
import app.notification.NotificationHelper;
import app.protocol.message.UserSessionMessage;
import app.protocol.video.VideoCallInvitation;
import app.protocol.video.VideoRoomResponse;
import app.protocol.video.VideoSessionStatus;
import app.protocol.video.VideoSupportNotice;
import app.session2.PrefsStore;
import app.thread.HandlerFactory;
import audio.AudioToTextStatusManager;
import util2.TimeUtil;
import util2.ToastUtil;

import com.alibaba.fastjson.JSONObject;
import com.qiyukf.desk.application.status.AppStatusHelper;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.Observer;
import com.qiyukf.desk.nimlib.sdk.RequestCallback;
import com.qiyukf.desk.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.desk.nimlib.sdk.msg.QuickReplyService;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.SplitMessageAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.RecentContact;
import com.qiyukf.desk.nimlib.session.KefuMessage;
import com.qiyukf.desk.nimlib.session.MessageDao;
import com.qiyukf.desk.nimlib.session.MessageProcessor;
import com.qiyukf.desk.protocol.CommandAttachment;
import com.qiyukf.desk.protocol.notification.AuditNotification;
import com.qiyukf.desk.protocol.notification.CategoryNotification;
import com.qiyukf.desk.protocol.notification.EvaluationInviteNotification;
import com.qiyukf.desk.protocol.notification.MergeMessageNotification;
import com.qiyukf.desk.protocol.notification.MessageStatusNotification;
import com.qiyukf.desk.protocol.notification.MsgTextNotification;
import com.qiyukf.desk.protocol.notification.RateConfigNotification;
import com.qiyukf.desk.protocol.notification.SatisfactionNotification;
import com.qiyukf.desk.protocol.notification.SessionCloseNotification2;
import com.qiyukf.desk.protocol.notification.SessionHistoryNotification;
import com.qiyukf.desk.protocol.notification.SessionIdNotification;
import com.qiyukf.desk.protocol.notification.SessionIdNotification2;
import com.qiyukf.desk.protocol.notification.SessionMessageNotification;
import com.qiyukf.desk.protocol.notification.SessionNotification;
import com.qiyukf.desk.protocol.notification.SessionStartNotification;
import com.qiyukf.desk.protocol.notification.SessionStatusHintNotification;
import com.qiyukf.desk.protocol.notification.SessionStatusNotification;
import com.qiyukf.desk.protocol.notification.SessionSwitchNotification;
import com.qiyukf.desk.protocol.notification.TransferNotification;
import com.qiyukf.desk.protocol.notification.TransferSubCorpNotification;
import com.qiyukf.desk.protocol.notification.TypedMessageNotification;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.video.AnswerAndDialingActivity;
import com.qiyukf.desk.video.MeetingInfo;
import com.qiyukf.desk.video.MeetingVideoManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class SessionManager {

    /**
     * Both handlers are assigned only in start. The 10-second retries of the session and
     * quick-reply loads post to mainHandler, so start has to run before either load can fail.
     */
    private Handler workerHandler;
    private Handler mainHandler;

    /**
     * Primary store keyed by session id. A full load puts only sessions that are not closed here,
     * and sessions opened by commands 3 and 54 or restored through startSession are added. Entries
     * leave through removeSession, a full reload or stop.
     */
    private LongSparseArray<ChatSession> sessionStore = new LongSparseArray<>();
    /**
     * Maps a visitor's NIM id to the session id chosen by trackLatestSession, so getSessionByNimId
     * yields at most one session per visitor even when the store holds several for that visitor.
     */
    private Map<String, Long> visitorSessionIds = new HashMap<>();

    /**
     * Every notify method and registerListener lock on this list while iterating or changing it;
     * stop clears it.
     */
    private final List<SessionListener> listeners = new ArrayList<>();
    private List<TabSelectListener> unreadListeners = new ArrayList<>();

    /**
     * Callbacks waiting for a transfer result. onSessionTransferred looks one up by the
     * notification's old session id, answers it with success or failure, then removes it, so
     * callers of putCallback must use that same value as the key.
     */
    private Map<Long, RequestCallback<ChatSession>> pendingCallbacks = new HashMap<>();

    /**
     * Consulted first for every command 54 notification, which is dropped when onQueueNotification
     * returns true; stop resets it.
     */
    private final QueueEnterTracker sessionGuard = new QueueEnterTracker();

    /**
     * Flipped with compareAndSet in start and stop, so repeated calls do the work only once;
     * onQuickRepliesLoaded also ignores replies that arrive while this is false.
     */
    private AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Single-flight flags. loadSessions and loadQuickReplies send a request only when they flip
     * their flag from false to true, and the load callbacks and stop set it back to false.
     */
    private AtomicBoolean sessionsLoading = new AtomicBoolean(false);
    private AtomicBoolean quickRepliesLoading = new AtomicBoolean(false);

    /**
     * All callbacks fire while the listeners lock is held. onSessionsLoaded follows a full reload,
     * onSessionsUpdated follows changed sessions, onSessionsAdded follows sessions opened by
     * command 3 or 54, onSessionRemoved comes from closeSession and command 7, and onRefresh
     * follows a saved satisfaction message.
     */
    public interface SessionListener {
        void onSessionsUpdated(List<ChatSession> sessionList);

        void onRefresh();

        void onSessionsAdded(List<ChatSession> sessionList);

        void onSessionRemoved(ChatSession session);

        void onSessionsLoaded(List<ChatSession> sessionList);
    }

    /**
     * Maps the session id string of a history request to the notification time of the last such
     * request; onHistoryRequested reads and writes it, and removeSession drops the entry of a
     * removed session.
     */
    private Map<String, Long> sessionIdByKey = new HashMap<>();

    /**
     * Registered and removed through observeNotifications; each custom notification is routed by
     * command id in onCustomNotification.
     */
    private Observer<CustomNotification> customNotificationObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification notification) {
            onCustomNotification(notification);
        }
    };

    // 会话信息 新增
    private Observer<List<RecentContact>> recentContactObserver = new Observer<List<RecentContact>>() {
        @Override
        public void onEvent(List<RecentContact> recentContacts) {
            onRecentContactsChanged(recentContacts);
        }
    };

    // 消息状态 变更
    private Observer<IMMessage> messageStatusObserver = new Observer<IMMessage>() {
        @Override
        public void onEvent(IMMessage message) {
            onMessageStatusChanged(message);
        }
    };


    private Observer<List<IMMessage>> receiveMessageObserver = new Observer<List<IMMessage>>() {
        @Override
        public void onEvent(List<IMMessage> messages) {
            onMessagesReceived(messages);
        }
    };


    /**
     * Becomes true after the first session list that arrives with a body and goes back to false in
     * stop; onSessionsLoaded reads the false state to decide whether to rejoin a running video
     * call.
     */
    private boolean sessionsLoaded = false;
    /**
     * Null until a command 57 notification arrives; getChatConfig falls back to
     * RateSwitchConfig.DEFAULT until then.
     */
    private RateSwitchConfig chatConfig;
    /**
     * Count consecutive failed loads. The post-increment test lets counts 0, 1 and 2 pass, so
     * three retries are posted 10 s apart; the fourth failure sees 3, fails the test and resets
     * the count to 0.
     */
    private int sessionRetryCount = 0;
    private int quickReplyRetryCount = 0;

    public boolean isSessionsLoaded() {
        return sessionsLoaded;
    }

    /**
     * A stored session is the latest when no other stored session of the same visitor id started
     * later; unknown ids give false. Example: visitor 9 with A started at 100 and B at 200 gives
     * true for B and false for A; equal start times give true for both.
     */
    public boolean isLatestSession(long sessionId) {
        ChatSession session = getSession(sessionId);

        if (session == null) {
            return false;
        }

        for (int i = 0; i < sessionStore.size(); i++) {
            ChatSession s = sessionStore.valueAt(i);

            if (s.getId() != session.getId() &&
                    s.getVisitor().getId() == session.getVisitor().getId() &&
                    s.getStartTime() > session.getStartTime()) {
                return false;
            }
        }

        return true;
    }


    public ChatSession getSession(long sessionId) {
        return sessionStore.get(sessionId);
    }

    /**
     * Goes through visitorSessionIds, so it returns the session trackLatestSession last picked for
     * that visitor, or null when nothing is mapped or the mapped id is no longer stored.
     */
    public ChatSession getSessionByNimId(String nimId) {
        Long sessionId = visitorSessionIds.get(nimId);

        if (sessionId != null) {
            return sessionStore.get(sessionId);
        }

        return null;
    }


    /**
     * Fires both HTTP loads; each one is skipped if its request is already in flight.
     */
    public void init() {
        loadSessions();
        loadQuickReplies();
    }

    /**
     * Asks the server to update the session. On HTTP 200 with a body, the stored copy is replaced
     * before the caller's callback runs, so the callback already sees the updated store; other
     * codes only reach the callback.
     */
    public void startSession(long sesionId, long visitorId, String source, int flag, HttpCallback<ChatSession> callback) {
        ChatApi.updateSession(sesionId, visitorId, source, flag, (code, session) -> onSessionStarted(callback, code, session));
    }

    private void onSessionStarted(HttpCallback<ChatSession> callback, int code, ChatSession session) {
        if (code == 200) {
            if (session != null) {
                restoreSession(session);
            }
        }

        if (callback != null) {
            callback.onResult(code, session);
        }
    }

    /**
     * Only the call that flips started from false to true registers the SDK observers, takes the
     * main and worker handlers and enables SessionNotifier notifications; later calls are no-ops
     * until stop.
     */
    public void start() {
        if (started.compareAndSet(false, true)) {
            observeNotifications(true);

            this.mainHandler = HandlerFactory.getMainHandler();
            this.workerHandler = HandlerFactory.getInstance().getWorkerHandler();

            SessionNotifier.getInstance().enableNotifications();
        }
    }

    /**
     * Copies the wait state from the previous stored object into the fresh one before replacing
     * it, then notifies listeners; restoreWaitState receives null when the id is not stored yet.
     */
    private void restoreSession(ChatSession session) {
        session.restoreWaitState(sessionStore.get(session.getId()));
        sessionStore.put(session.getId(), session);

        notifySessionUpdated(session);
    }

    /**
     * Handles the full-list response. Wait state is copied from the cached objects before the
     * store is cleared, because clearing first would lose them. Closed sessions are then left out
     * of the store, while the SDK recent list and onSessionsLoaded still receive the whole loaded
     * list, closed ones included.
     */
    private void onSessionsLoaded(int code, SessionAndTransferList sessionAndTransferList) {
        // Cleared first so that a retry or a later loadSessions can send a new request.
        sessionsLoading.set(false);

        if (sessionAndTransferList != null) {
            for (ChatSession session : sessionAndTransferList.getSessionList()) {
                if (session != null) {
                    ChatSession cachedSession = sessionStore.get(session.getId());

                    session.restoreWaitState(cachedSession);
                }
            }

            // The store and the visitor index are rebuilt from scratch, so sessions missing from
            // the response disappear without any onSessionRemoved.
            sessionStore.clear();
            visitorSessionIds.clear();

            List<ChatSession> loadedList = sessionAndTransferList.getSessionList();

            for (ChatSession session : loadedList) {
                if (session != null && !session.isClosed()) {
                    // The session is not closed here, so trackLatestSession simply points the
                    // visitor at it; with several open sessions for one visitor, the last in list
                    // order wins.
                    trackLatestSession(session);

                    // append fits here because the store was just cleared; LongSparseArray.append
                    // is fastest for rising keys and otherwise behaves like put.
                    sessionStore.append(session.getId(), session);
                }
            }

            replaceRecentList(loadedList);
            notifySessionsLoaded(loadedList);
            // Runs after the store is rebuilt, so the total sums the recent-contact unread counts
            // of the newly loaded sessions only.
            updateUnreadCount();

            notifyUnreadSessions();

            // Every session list with a body also refreshes the quick replies, unless a
            // quick-reply request is already in flight.
            syncQuickReplies();

            SessionNotifier
                    .getInstance()
                    .restorePendingTransfers(sessionAndTransferList.getTransferList());

            // The running call is rejoined at the first load after the login only, and not while
            // one is on screen.
            boolean rejoin = !sessionsLoaded && !MeetingVideoManager.getInstance().isBusy();

            sessionsLoaded = true;

            if (rejoin) {
                MeetingVideoManager.requestAndJoinRoom();
            }
        } else {
            // A null list counts as a failure whatever the code was; retries are posted only while
            // the SDK reports a login, and a logged-out failure resets the count at once.
            if (SDKState.getStatus().logined() && sessionRetryCount++ < 3) {
                mainHandler.postDelayed(() -> loadSessions(), 10000L);
            } else {
                sessionRetryCount = 0;
            }
        }
    }

    /**
     * Replies that arrive after stop are ignored entirely, including the loading flag, which stop
     * has already reset.
     */
    private void onQuickRepliesLoaded(int code, QuickReplyList quickReplyList) {
        if (!started.get()) {
            return;
        }

        quickRepliesLoading.set(false);

        // Success needs both HTTP 200 and a body. The SDK quick-reply cache is cleared and then
        // refilled, so the list is replaced rather than merged.
        if (code == 200 && quickReplyList != null) {
            NIMClient.getService(QuickReplyService.class).clearQuickReply();
            NIMClient.getService(QuickReplyService.class).saveQuickReplyList(quickReplyList.getList());
        } else {
            if (SDKState.getStatus().logined() && quickReplyRetryCount++ < 3) {
                mainHandler.postDelayed(() -> loadQuickReplies(), 10000L);
            } else {
                quickReplyRetryCount = 0;
            }
        }
    }

    private void syncQuickReplies() {
        loadQuickReplies();
    }

    /**
     * A null or empty list leaves the SDK recent list untouched instead of clearing it. Null
     * sessions are skipped, but closed sessions are kept even though the store drops them.
     */
    private void replaceRecentList(List<ChatSession> list) {
        if (list == null || list.size() == 0) {
            return;
        }

        List<RecentContact> recentContactList = new ArrayList<>(list.size());

        for (ChatSession session : list) {
            if (session != null) {
                recentContactList.add(session.getRecentContact());
            }
        }

        // 替换最近会话列表
        NIMClient.getService(MsgService.class).replaceRecentList(recentContactList);
    }

    /**
     * Only a status change of the session's latest recent message updates the list entry and
     * notifies listeners; status changes of older messages are ignored.
     */
    private void onMessageStatusChanged(IMMessage message) {
        ChatSession session = sessionStore.get(message.getSessionId());

        if (session != null && session.getRecentContact().getRecentMessageId().equals(message.getUuid())) {
            session.getRecentContact().setMsgStatus(message.getStatus());
            notifySessionUpdated(session);
        }
    }

    /**
     * Two checks run for each message. Inbound audio gets transcript text if the manager already
     * has some, otherwise a follow-up is scheduled. A message carrying a
     * TransferSubCorpNotification closes its stored session.
     */
    private void onMessagesReceived(List<IMMessage> imMessages) {
        if (imMessages == null || imMessages.isEmpty()) {
            return;
        }

        for (IMMessage message : imMessages) {

            if (message.getMsgType() == MsgTypeEnum.audio && message.getDirect() == MsgDirectionEnum.In) {
                // When the manager returns text for this uuid, the text is written into ext and
                // the message is saved at once; otherwise the manager is asked to schedule an
                // update 120000 ms (2 × 60 × 1000) later.
                String text = AudioToTextStatusManager.getInstance().takeNotificationText(message.getUuid());

                if (text != null) {
                    setMessageContentExt(message, text);
                    NIMClient.getService(MsgService.class).updateMessage(message, true);
                } else {
                    AudioToTextStatusManager.getInstance().scheduleUpdate(message, 2 * 60 * 1000L);
                }
            }

            if (message.getAttachment() instanceof TransferSubCorpNotification) {
                ChatSession session = sessionStore.get(message.getSessionId());

                if (session != null) {
                    // closeSession sends the close command, removes the session and fires
                    // onSessionRemoved; this wrapper then also sends onSessionsUpdated with the
                    // session the callback received.
                    closeSession(session, new RequestCallbackWrapper<ChatSession>() {
                        @Override
                        public void onResult(int code, ChatSession session, Throwable exception) {
                            notifySessionUpdated(session);
                        }
                    });
                }
            }
        }
    }

    /**
     * Replaces ext with a fresh JSON object holding only the content key, so any earlier ext is
     * discarded, and marks the message read; exceptions are only printed.
     */
    private void setMessageContentExt(IMMessage message, String text) {
        JSONObject ext = new JSONObject();

        try {
            ext.put("content", text);
            message.setExt(ext.toString());
            message.setStatus(MsgStatusEnum.read);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches each changed recent contact to a stored session by session id and stores the new
     * contact on it; contacts of unknown sessions are dropped. Listeners are called even with an
     * empty list, then the unread total is recomputed.
     */
    private void onRecentContactsChanged(List<RecentContact> contacts) {
        List<ChatSession> list = new ArrayList<>(contacts.size());
        for (RecentContact contact : contacts) {
            ChatSession session = sessionStore.get(contact.getSessionId());

            if (session != null) {
                session.setRecentContact(contact);
                list.add(session);
            }
        }
        notifySessionsUpdated(list);
        updateUnreadCount();
    }

    /**
     * Listeners see the whole list first; then each session is queued on sessionDispatcher, whose
     * saveSession callback leads back into notifySessionsUpdated.
     */
    private void notifySessionsLoaded(List<ChatSession> sessionList) {
        synchronized (listeners) {
            for (SessionListener listener : listeners) {
                listener.onSessionsLoaded(sessionList);
            }
        }

        for (ChatSession session : sessionList) {
            sessionDispatcher.enqueue(session);
        }
    }

    /**
     * Public entry for a change to one session; wraps it in a one-element list so it takes the
     * same listener and dispatcher path as batch updates.
     */
    public void notifySessionUpdated(ChatSession session) {
        List<ChatSession> list = new ArrayList<>(1);
        list.add(session);
        notifySessionsUpdated(list);
    }

    /**
     * Sessions are queued on sessionDispatcher after the listeners run, including updates that
     * sessionDispatcher itself started through saveSession.
     */
    private void notifySessionsUpdated(List<ChatSession> sessionList) {
        synchronized (listeners) {
            for (SessionListener listener : listeners) {
                listener.onSessionsUpdated(sessionList);
            }
        }

        for (ChatSession session : sessionList) {
            sessionDispatcher.enqueue(session);
        }
    }

    private void notifySessionsAdded(List<ChatSession> sessionList) {
        synchronized (listeners) {
            for (SessionListener listener : listeners) {
                listener.onSessionsAdded(sessionList);
            }
        }

        for (ChatSession session : sessionList) {
            sessionDispatcher.enqueue(session);
        }
    }

    /**
     * Casts the attachment to CommandAttachment and dispatches on its command id. Each case casts
     * again to the class it expects, so a command id paired with a different attachment class
     * throws ClassCastException. Unknown ids are ignored.
     */
    private void onCustomNotification(CustomNotification notification) {
        CommandAttachment attachment = (CommandAttachment) notification.getAttachment();

        if (attachment == null) {
            return;
        }

        switch (attachment.getCmdId()) {
            // Command 7 removes the session and fires onSessionRemoved without saving a close
            // message.
            case 7:
                onSessionClosed((SessionStatusHintNotification) attachment);
                break;
            case 54: // 转入新会话
                onSessionCreateRequest(notification);
                break;
            case 11074: // 用户会话ID信息更新
                onVisitorSessionUpdated((SessionIdNotification) attachment);
                break;
            case 70:
                onCustomMessage(notification);
                break;
            case 3: // 新建会话的通知
                onSessionStartNotification(notification);
                break;
            case 11: // 用户信息更新
                onUserInfoUpdated((UserSessionMessage) attachment);
                break;
            case 123:
                onSessionMessage(notification, (MergeMessageNotification) attachment);
                break;
            case 300:
                onSystemNotification((EvaluationInviteNotification) attachment);
                break;
            // 拆分消息相关。
            case 405: // 子拆分消息（服务器->接收方）
                // The part goes to the SplitMessageAssembler singleton together with the
                // notification time, the sender account and the session id.
                SplitMessageAssembler.getInstance().onSplitMessage(notification.getTime(), notification.getFromAccount(), notification.getSessionId(), (SplitMessageAttachment) attachment);
                break;

            case 500:
                onHistoryRequested(notification.getTime(), (SessionHistoryNotification) attachment);
                break;

            case 130:
                showIncomingCall((SessionStartNotification) attachment);
                break;
            case 32:
                // The attachment is read again from the notification; it is the same object as the
                // local variable.
                SessionManager2.getInstance().handleTypedMessage((TypedMessageNotification) notification.getAttachment());
                break;

            case 44:
                MiniTrashHelper.saveTrashTip((MessageStatusNotification) attachment);
                break;
            case 11076:
                onUserVideoSupport((VideoSupportNotice) attachment);
                break;
            case 11097:
                onVideoRoomReady((VideoRoomResponse) attachment);
                break;
            case 136:
                onMessageRecalled(notification);
                break;
            case 11078:
                onVideoCallRequest((VideoCallInvitation) attachment);
                break;

            case 43:
                MessageAudit.applyAuditUpdate((AuditNotification) attachment);
                break;

            case 57:
                onChatConfigUpdated(notification.getSessionId(), (RateConfigNotification) attachment);
                break;

            // Both commands share one handler, which tells them apart by command id.
            case 18:
            case 71:
                onSessionClosedNotification(notification);
                break;

            case 5:
                onSessionForceClosed(notification);
                break;

            case 55:
                onSatisfactionNotification(notification);
                break;
            default:
                break;
        }
    }

    /**
     * Builds the meeting details from the room response and the stored session, fetches a video
     * token, then opens the meeting screen. A non-200 response shows its error text, and an
     * unknown session stops silently.
     */
    private void onVideoRoomReady(VideoRoomResponse response) {
        if (response.getCode() != 200) {
            ToastUtil.showShort(response.getError());
            return;
        }

        ChatSession session = getSession(response.getSessionId());

        if (session == null) {
            return;
        }

        MeetingInfo meetingInfo = new MeetingInfo();
        meetingInfo.setSessionId(session.getId());
        meetingInfo.setRoomId(response.getRoomName());
        // The user id is the session id's decimal digits with 8 in front, so session 123 gives
        // 8123.
        meetingInfo.setUserId(Long.parseLong("8" + response.getSessionId()));
        meetingInfo.getStaffInfo().setName(session.getStaff().getRealname());
        // The staff block takes its name from the session's staff record, but its id, client name
        // and icon come from the visitor.
        meetingInfo.getStaffInfo().setId(session.getVisitor().getId());
        meetingInfo.getStaffInfo().setClientName(session.getVisitor().getRealName());
        meetingInfo.getStaffInfo().setIconUrl(session.getVisitor().getAvatar());

        meetingInfo.setAppkey();

        meetingInfo.setEnableLocalVideo(response.getVideoConfig().getCameraSwitch() == 1);
        meetingInfo.setEnableLocalAudio(response.getVideoConfig().getMicrophoneSwitch() == 1);
        meetingInfo.setVideoRatio(response.getVideoConfig().getxResolution());


        // The token request is asynchronous; the captured meetingInfo is opened only when code 200
        // comes back with a non-empty token, otherwise a toast is shown.
        ChatApi.getVideoToken(meetingInfo, new HttpCallback<String>() {
            @Override
            public void onResult(int code, String obj) {
                if (code != 200 || TextUtils.isEmpty(obj)) {
                    ToastUtil.showShort("视频通话失败,稍候重试");
                    return;
                }

                meetingInfo.setToken(obj);

                MeetingVideoManager.getInstance().openMeetingActivity(BaseApplication.getInstance(), meetingInfo);
            }
        });
    }

    /**
     * Any allow flag other than 1 shows the reason and stops. Otherwise a VideoSessionStatus
     * marked available is sent for the session, and only after that send succeeds is the answer
     * screen started, with the same meeting fields as onVideoRoomReady.
     */
    private void onVideoCallRequest(VideoCallInvitation invitation) {
        if (invitation.getAllowVideoCall() != 1) {
            ToastUtil.showShort(invitation.getReason());
            return;
        }


        ChatSession session = getSession(invitation.getSessionId());

        if (session == null) {
            return;
        }

        VideoSessionStatus status = new VideoSessionStatus();
        status.setSessionId(invitation.getSessionId());
        status.setAvailable(true);

        CustomNotification notification = MessageBuilder.createCustomNotification(status);
        NIMClient.getService(MsgService.class).sendCustomNotification(notification).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                MeetingInfo meetingInfo = new MeetingInfo();
                meetingInfo.setSessionId(session.getId());
                meetingInfo.setRoomId(invitation.getRoomName());
                meetingInfo.setUserId(Long.parseLong("8" + invitation.getSessionId()));
                meetingInfo.getStaffInfo().setName(session.getStaff().getRealname());
                meetingInfo.getStaffInfo().setId(session.getVisitor().getId());
                meetingInfo.getStaffInfo().setClientName(session.getVisitor().getRealName());
                meetingInfo.getStaffInfo().setIconUrl(session.getVisitor().getAvatar());

                meetingInfo.setAppkey();

                meetingInfo.setEnableLocalVideo(invitation.getVideoConfig().getCameraSwitch() == 1);
                meetingInfo.setEnableLocalAudio(invitation.getVideoConfig().getMicrophoneSwitch() == 1);
                meetingInfo.setVideoRatio(invitation.getVideoConfig().getxResolution());


                AnswerAndDialingActivity.start(BaseApplication.getInstance(), meetingInfo);
            }

            @Override
            public void onFailed(int code) {
                ToastUtil.showShort("请求失败,请稍候再试");
            }

            @Override
            public void onException(Throwable exception) {
                ToastUtil.showShort("请求错误,请稍候再试");
            }
        });
    }

    /**
     * Stores only whether the flag equals 1, so any other value counts as unsupported; no listener
     * is told.
     */
    private void onUserVideoSupport(VideoSupportNotice notice) {
        ChatSession session = getSession(notice.getSessionId());

        if (session == null) {
            return;
        }

        session.setUserSupportVideo(notice.getUserSupportVideo() == 1);
    }

    /**
     * Command 3 is ignored when the session is already stored. Otherwise the staff read switch
     * from the corp settings is saved (0 turns it off, any other value on) before the full session
     * is fetched.
     */
    private void onSessionStartNotification(CustomNotification notification) {
        TransferNotification attachment = (TransferNotification) notification.getAttachment();

        if (sessionStore.get(attachment.getSessionId()) != null) {
            return;
        }

        if (attachment.getCorpSettingBean() != null) {
            int read_switch = attachment.getCorpSettingBean().getStaff_read_switch();
            if (read_switch == 0) {
                PrefsStore.setReadSwitchOpen(false);
            } else {
                PrefsStore.setReadSwitchOpen(true);
            }
        }


        ChatApi.getSession(attachment.getSessionId(), (code, session) -> {
            onSessionOpened(code, session);
        });
    }

    /**
     * On 200 the session is indexed by visitor, stored with the old wait state and flagged new,
     * and the visitor's local chat history is cleared before listeners get onSessionsAdded; other
     * codes are dropped.
     */
    private void onSessionOpened(int code, ChatSession session) {
        if (code == 200) {
            trackLatestSession(session);

            session.restoreWaitState(sessionStore.get(session.getId()));
            sessionStore.put(session.getId(), session);

            session.setNew(true);

            NIMClient.getService(MsgService.class).clearChattingHistory(session.getVisitor().getId(), session.getForeignId());

            List<ChatSession> sessionList = new ArrayList<>(1);
            sessionList.add(session);
            // 单独处理会话的监听
            notifySessionsAdded(sessionList);
        }
    }

    /**
     * Only direction 1 raises an alert, and only when the current activity is a BaseActivity. The
     * intent reopens that activity class with SINGLE_TOP and CLEAR_TOP, and an empty mobile number
     * falls back to the word 您 in the text.
     */
    private static void showIncomingCall(SessionStartNotification notifyMessage) {
        if (notifyMessage.getDirection() == 1) {
            Activity activity = AppStatusHelper.getCurrentActivity();

            if (!(activity instanceof BaseActivity)) {
                return;
            }

            Intent intent = new Intent(activity, activity.getClass());

            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

            String text = SessionManager2.getInstance().getIpccMobileNumber();

            if (TextUtils.isEmpty(text)) {
                text = "您";
            }

            MessageNotifier.showAlert("您收到了一个新的呼入通话", "示例客服正在将" + notifyMessage.getUsernumber() + "转接至" + text + "，请注意接听",
                    System.currentTimeMillis(), intent);
        }
    }

    /**
     * Command 5 sets the close time from the notification and close type 7. Listeners see the
     * closed state, the close message is saved, then the session is removed; no onSessionRemoved
     * is sent on this path.
     */
    private void onSessionForceClosed(CustomNotification notification) {
        SessionIdNotification2 attachment = (SessionIdNotification2) notification.getAttachment();

        ChatSession session = sessionStore.get(attachment.getSessionId());

        if (session != null) {
            session.setCloseTime(notification.getTime());
            session.setCloseType(7);

            notifySessionUpdated(session);

            sendSessionClosedMessage(session);

            removeSession(attachment.getSessionId());
        }
    }

    /**
     * Scans a copy of the store and returns true at the first session of this visitor id that is
     * not closed.
     */
    public boolean hasOpenSession(long userId) {
        for (ChatSession session : getSessionList()) {
            if (session.getVisitor().getId() == userId && !session.isClosed()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Updates the foreign id, the visitor's NIM id and the CRM info in place, then notifies
     * listeners; unknown sessions are ignored.
     */
    private void onUserInfoUpdated(UserSessionMessage message) {
        ChatSession session = getSession(message.getSessionId());

        if (session == null) {
            return;
        }

        CustomerProfile customerProfile = session.getVisitor();

        session.setForeignId(message.getForeignId());

        customerProfile.setNimId(message.getUserId());
        customerProfile.updateCrmInfo(message.getUserInfo());

        notifySessionUpdated(session);
    }

    /**
     * Command 55 acts only when sessionSat is 1 and the session is stored. It saves the attachment
     * as a local custom message at the notification time, records the evaluator name and type for
     * the session in PrefsStore, then asks listeners to refresh.
     */
    private void onSatisfactionNotification(CustomNotification notification) {
        SatisfactionNotification attachment = (SatisfactionNotification) notification.getAttachment();

        ChatSession session = getSession(attachment.getSessionid());

        if (session != null) {
            if (attachment.getSessionSat() == 1) {
                IMMessage message = MessageBuilder.createCustomMessage(session.getId(), SessionTypeEnum.Ysf, attachment);
                message.setStatus(MsgStatusEnum.success);
                message.setTime(notification.getTime());

                message.attachUnicornSession(session);

                NIMClient.getService(MsgService.class).saveMessageToLocal(message, true, true);

                PrefsStore.setEvaluatorOpen(session.getId(), attachment.getSatisfactionName());
                PrefsStore.setSessionEvaluatorType(session.getId(), attachment.getSatisfactionType());

                notifyListenersRefresh();
            }
        }
    }

    /**
     * Command 70 saves the attachment as a successful local custom message at the notification
     * time; notifications for unknown sessions are dropped.
     */
    private void onCustomMessage(CustomNotification notification) {
        SessionMessageNotification attachment = (SessionMessageNotification) notification.getAttachment();

        ChatSession session = getSession(attachment.getSessionId());

        if (session != null) {
            IMMessage message = MessageBuilder.createCustomMessage(session.getId(), SessionTypeEnum.Ysf, attachment);
            message.setStatus(MsgStatusEnum.success);
            message.setTime(notification.getTime());

            message.attachUnicornSession(session);

            NIMClient.getService(MsgService.class).saveMessageToLocal(message, true, true);
        }
    }

    /**
     * Command 123 turns a server message into a local inbound message whose uuid is
     * sessionId#msgId, so session 42 with message 7 gives 42#7. A nonzero id found for that uuid
     * means the message was saved before, so duplicates are skipped; ids of zero or below skip
     * saving entirely.
     */
    private void onSessionMessage(CustomNotification notification, MergeMessageNotification attachment) {
        long sessionId = attachment.getSessionId();
        long msgId = attachment.getMessageId();
        ChatSession session = sessionStore.get(sessionId);

        if (session == null || session.getVisitor() == null) {
            return;
        }

        if (sessionId > 0 && msgId > 0) {

            String uuid = sessionId + "#" + msgId;

            if (MessageDao.queryMessageIdByUuid(uuid) != 0) {
                return;
            }

            KefuMessage message = (KefuMessage) MessageBuilder.createCustomMessage(sessionId, SessionTypeEnum.Ysf, attachment.getContent(BaseApplication.getInstance()), attachment);
            message.setUuid(uuid);
            message.setServerId(msgId);
            message.setStatus(MsgStatusEnum.success);
            message.setDirect(MsgDirectionEnum.In);
            // Falls back to the device clock when the notification time is 0 or negative.
            message.setTime(notification.getTime() > 0 ? notification.getTime() : System.currentTimeMillis());
            message.setFromAccount(notification.getFromAccount());

            message.attachUnicornSession(session);
            message.setNimId(session.getVisitor().getNimId());

            // The message is saved straight through MessageDao. It then goes through
            // MessageProcessor.receiveMessages with the visitor's real name, or the user name when
            // that is empty, and the result is passed to NotificationCenter.notifyRecentContact.
            MessageDao.saveMessage(message);

            ArrayList<KefuMessage> messages = new ArrayList<>(1);
            messages.add(message);

            NotificationCenter.notifyRecentContact(MessageProcessor.receiveMessages(messages,
                    TextUtils.isEmpty(session.getVisitor().getRealName()) ? session.getVisitor().getUserName() : session.getVisitor().getRealName()));
        }
    }

    private void onSystemNotification(EvaluationInviteNotification attachment) {
        SessionManager2.getEvaluationInviteManager().handleEvaluationResult(attachment);
    }

    /**
     * Command 11074 requests recommendations for the stored session and its visitor; unknown
     * sessions are ignored.
     */
    private void onVisitorSessionUpdated(SessionIdNotification attachment) {
        ChatSession session = getSession(attachment.getSessionId());

        if (session == null) {
            return;
        }

        MessageRecommendHelper.INSTANCE.requestRecommend(session.getId(), session.getVisitor().getId());
    }

    /**
     * Keeps visitorSessionIds pointing at one session per visitor NIM id. An open session always
     * takes the slot. A closed one takes it only when no entry exists, the mapped session is no
     * longer stored, or it started later. Example: a mapped session started at 100 loses to a
     * closed one started at 200, but not to one started at 50.
     */
    private void trackLatestSession(ChatSession session) {
        if (session == null) {
            return;
        }

        Long oldSessionId = null;

        if (session.isClosed() && visitorSessionIds.containsKey(session.getVisitor().getNimId())) {
            oldSessionId = visitorSessionIds.get(session.getVisitor().getNimId());

            ChatSession oldSession = sessionStore.get(oldSessionId);

            if (oldSession != null) {
                if (session.getStartTime() > oldSession.getStartTime()) {
                    visitorSessionIds.put(session.getVisitor().getNimId(), session.getId());
                }
            } else {
                visitorSessionIds.put(session.getVisitor().getNimId(), session.getId());
            }
        } else {
            visitorSessionIds.put(session.getVisitor().getNimId(), session.getId());
        }
    }

    /**
     * Command 18 gives close type 1 and command 71 gives close type 2. Listeners see the closed
     * state first, then the close message is saved, and only then is the session removed from the
     * store. This path sends no onSessionRemoved; closeSession and cmd 7 fire it.
     */
    private void onSessionClosedNotification(CustomNotification notification) {
        // Cast to SessionNotification for both commands, and further to CategoryNotification only
        // when the command is 71.
        SessionNotification attachment = (SessionNotification) notification.getAttachment();

        ChatSession session = sessionStore.get(attachment.getSessionId());

        if (session != null) {
            session.setCloseTime(notification.getTime());

            if (attachment.getCmdId() == 71) {
                session.setCloseType(2);
            } else {
                session.setCloseType(1);
            }

            notifySessionUpdated(session);

            // Only command 71 with category -100 saves the attachment itself as a local message at
            // the notification time; command 18 and other categories skip it.
            if (attachment.getCmdId() == 71 && ((CategoryNotification) attachment).getCategory() == -100) {
                // 保存关闭会话的提示消息
                IMMessage customMessage = MessageBuilder.createCustomMessage(session.getId(), SessionTypeEnum.Ysf, attachment);
                customMessage.setStatus(MsgStatusEnum.success);
                customMessage.setTime(notification.getTime());

                customMessage.attachUnicornSession(session);
                NIMClient.getService(MsgService.class).saveMessageToLocal(customMessage, true, true);
            }

            sendSessionClosedMessage(session);

            removeSession(attachment.getSessionId());
        }
    }

    /**
     * Sends a SessionStatusNotification and acts only after the send succeeds. The session is
     * removed from the store, onSessionRemoved fires and the callback gets the session. On failure
     * or exception nothing local changes, and the callback gets the code or the exception.
     */
    public void closeSession(ChatSession session, RequestCallback<ChatSession> callback) {
        SessionStatusNotification notification = new SessionStatusNotification();
        notification.setSessionId(session.getId());

        CustomNotification customNotification = MessageBuilder.createCustomNotification(notification);

        NIMClient.getService(MsgService.class).sendCustomNotification(customNotification)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        if (!session.isClosed()) {
                            // 手动关闭
                            session.setCloseTime(TimeUtil.now() + 10000);
                            session.setCloseType(0);

                            // 保存会话关闭消息
                            sendSessionClosedMessage(session);
                        }

                        removeSession(session.getId());
                        notifySessionRemoved(session);

                        if (callback != null) {
                            callback.onSuccess(session);
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        if (callback != null) {
                            callback.onFailed(code);
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        if (callback != null) {
                            callback.onException(exception);
                        }
                    }
                });
    }

    /**
     * Saves a local close notice stamped one millisecond after the close time, so close time 5000
     * gives 5001 and the notice sorts after a category message saved at the close time itself.
     */
    private void sendSessionClosedMessage(ChatSession session) {
        SessionCloseNotification2 notification = new SessionCloseNotification2();
        notification.setCloseType(session.getCloseType());
        notification.setSessionId(session.getId());
        notification.setCloseTime(session.getCloseTime() + 1);

        IMMessage message = MessageBuilder.createCustomMessage(session.getId(), SessionTypeEnum.Ysf, notification);
        message.setStatus(MsgStatusEnum.success);
        message.setTime(session.getCloseTime() + 1);

        message.attachUnicornSession(session);
        NIMClient.getService(MsgService.class).saveMessageToLocal(message, true, true);
    }

    /**
     * Command 7 reads the session before removeSession deletes it, so the removed object can still
     * go to onSessionRemoved; unknown ids still cause an unread recount inside removeSession.
     */
    private void onSessionClosed(SessionStatusHintNotification attachment) {
        ChatSession session = sessionStore.get(attachment.getSessionId());
        removeSession(attachment.getSessionId());
        if (session != null) {
            notifySessionRemoved(session);
        }
    }

    /**
     * Command 54 may be taken by the queue tracker; otherwise an already stored session is left
     * alone, and anything else is fetched and handed to onSessionTransferred.
     */
    private void onSessionCreateRequest(CustomNotification notification) {
        SessionSwitchNotification switchNotification = (SessionSwitchNotification) notification.getAttachment();

        if (sessionGuard.onQueueNotification(switchNotification)) {
            return;
        }

        // 已有该会话时不做处理
        if (sessionStore.get(switchNotification.getSessionid()) != null) {
            return;
        }

        ChatApi.getSession(switchNotification.getSessionid(), (code, session) -> onSessionTransferred(switchNotification, code, session));
    }

    /**
     * Stores the transferred session the same way onSessionOpened does, then settles any callback
     * registered under the old session id: success with the session on 200 with a body, failure
     * with the code otherwise. The callback runs even when nothing was stored.
     */
    private void onSessionTransferred(SessionSwitchNotification switchNotification, int code, ChatSession session) {
        if (code == 200 && session != null) {
            trackLatestSession(session);

            session.restoreWaitState(sessionStore.get(session.getId()));

            sessionStore.put(session.getId(), session);
            session.setNew(true);

            // 清除该访客的聊天历史
            NIMClient.getService(MsgService.class).clearChattingHistory(session.getVisitor().getId(), session.getForeignId());

            List<ChatSession> sessionList = new ArrayList<>(1);
            sessionList.add(session);
            // 单独处理会话的监听
            notifySessionsAdded(sessionList);
        }

        if (pendingCallbacks.get(switchNotification.getOld_sessionid()) != null) {
            if (code == 200 && session != null) {
                pendingCallbacks.get(switchNotification.getOld_sessionid()).onSuccess(session);
            } else {
                pendingCallbacks.get(switchNotification.getOld_sessionid()).onFailed(code);
            }
            // Removal comes after the call, so each registration is answered once.
            pendingCallbacks.remove(Long.valueOf(switchNotification.getOld_sessionid()));
        }
    }

    /**
     * Removes the session from the store, from the visitor index by its current NIM id, from the
     * history key map and from the SDK recent contacts. The unread total is recomputed even for an
     * id that is not stored.
     */
    private void removeSession(long sessionId) {
        ChatSession session = sessionStore.get(sessionId);

        if (session != null) {
            sessionStore.remove(sessionId);
            visitorSessionIds.remove(session.getVisitor().getNimId());
            sessionIdByKey.remove(String.valueOf(sessionId));

            NIMClient.getService(MsgService.class).deleteRecentContact(session.getRecentContact());
        }

        updateUnreadCount();
    }

    /**
     * Skipped while a load is in flight; onSessionsLoaded or stop clears the flag.
     */
    private void loadSessions() {
        if (sessionsLoading.compareAndSet(false, true)) {
            ChatApi.getOnlineSession((code, sessionAndTransferList) -> onSessionsLoaded(code, sessionAndTransferList));
        }
    }

    private void loadQuickReplies() {
        if (quickRepliesLoading.compareAndSet(false, true)) {
            ChatApi.getReplySummary((code, quickReplyList) -> onQuickRepliesLoaded(code, quickReplyList));
        }
    }

    /**
     * Resets the queue tracker, the dispatcher, the history keys and the loading flags on every
     * call. Observer removal, clearing the store and the listeners, releasing SessionNotifier and
     * wiping quick replies run only if the manager was started; visitorSessionIds,
     * pendingCallbacks, chatConfig and the unread listeners are not touched here.
     */
    public void stop() {
        sessionGuard.reset();
        sessionDispatcher.reset();

        if (started.compareAndSet(true, false)) {
            sessionsLoaded = false;

            observeNotifications(false);
            sessionStore.clear();

            synchronized (listeners) {
                listeners.clear();
            }

            SessionNotifier.getInstance().releaseAll();
            NIMClient.getService(QuickReplyService.class).clearQuickReply();
        }

        sessionIdByKey.clear();

        sessionsLoading.set(false);
        quickRepliesLoading.set(false);
    }

    /**
     * The same listener may be added twice, and each copy is called; an unregister removes one
     * copy.
     */
    public void registerListener(SessionListener listener, boolean register) {
        synchronized (listeners) {
            if (register) {
                listeners.add(listener);
            } else {
                listeners.remove(listener);
            }
        }
    }

    /**
     * A second registration of the same listener is ignored, unlike registerListener; this list
     * has no lock.
     */
    public void registerUnreadListener(TabSelectListener listener, boolean register) {
        if (register && !unreadListeners.contains(listener)) {
            unreadListeners.add(listener);
        } else if (!register) {
            unreadListeners.remove(listener);
        }
    }

    /**
     * Writes both fields directly on the stored session and notifies listeners; unknown ids are
     * ignored.
     */
    public void updateSessionUnsentState(long sessionId, int unsentMsgCount, boolean showRecommendMsgNotify) {
        ChatSession session = getSession(sessionId);
        if (session == null) {
            return;
        }

        session.unsentMsgCount = unsentMsgCount;
        session.showRecommendMsgNotify = showRecommendMsgNotify;

        notifySessionUpdated(session);
    }

    public void removeCallback(long timeStamp) {
        pendingCallbacks.remove(Long.valueOf(timeStamp));
    }

    public void putCallback(long timeStamp, RequestCallback<ChatSession> callback) {
        pendingCallbacks.put(timeStamp, callback);
    }

    /**
     * Returns a new list in the store's ascending key order, so callers can change the list
     * without touching the store; the session objects are shared.
     */
    public List<ChatSession> getSessionList() {
        List<ChatSession> list = new ArrayList<>(sessionStore.size());

        for (int i = 0; i < sessionStore.size(); i++) {
            list.add(sessionStore.valueAt(i));
        }

        return list;
    }

    /**
     * Sums the recent-contact unread counts of every stored session; closed sessions dropped at
     * load and removed sessions add nothing.
     */
    public int getTotalUnreadCount() {
        int count = 0;

        for (int i = 0; i < sessionStore.size(); i++) {
            count += sessionStore.valueAt(i).getRecentContact().getUnreadCount();
        }

        return count;
    }

    private void notifySessionRemoved(ChatSession session) {
        synchronized (listeners) {
            for (SessionListener listener : listeners) {
                listener.onSessionRemoved(session);
            }
        }
    }

    private void notifyListenersRefresh() {
        synchronized (listeners) {
            for (SessionListener listener : listeners) {
                listener.onRefresh();
            }
        }
    }

    /**
     * Pushes the new total to each unread listener, even when it has not changed.
     */
    private void updateUnreadCount() {
        int unreadCount = getTotalUnreadCount();

        for (TabSelectListener listener : unreadListeners) {
            listener.onUnreadCountChanged(unreadCount);
        }
    }

    /**
     * Runs after a full load. In the foreground with no chat open (chatting session -1) nothing is
     * posted. In the foreground with a chat open, existing notifications are cleared and every
     * other session with unread messages gets one. In the background every session with unread
     * messages does, and persistNotified runs once if any was posted.
     */
    private void notifyUnreadSessions() {
        if (sessionStore.size() == 0) {
            return;
        }

        boolean foreground = AppStatusHelper.isForeground();

        if (foreground && SDKState.getChattingSession() == -1) {
            return;
        }

        if (foreground) {
            NotificationHelper.clearNotifications();
        }

        boolean notified = false;

        for (int i = 0; i < sessionStore.size(); i++) {
            ChatSession session = sessionStore.valueAt(i);

            // 非当前会话
            boolean isCurrent = foreground && session.getId() == SDKState.getChattingSession();

            if (!isCurrent && session.getRecentContact().getUnreadCount() > 0) {
                MessageNotifier.notifyMessage(session.getRecentContact(), session.getVisitor().getRealName());
                notified = true;
            }
        }

        if (notified) {
            MessageNotifier.persistNotified();
        }
    }

    /**
     * Builds an empty Ysf message for the session, used below only as the starting point of
     * MessageDao.queryHistory.
     */
    private IMMessage createEmptyMessage(long fromMsg, long sessionId) {
        return MessageBuilder.createEmptyMessage(sessionId, SessionTypeEnum.Ysf, fromMsg);
    }

    /**
     * Command 500. The first request for a key reads 20 messages older than the notification time;
     * later requests read 20 newer ones, starting from the time stored by the previous request.
     * Returned unread messages older than this notification are marked read in the SDK, and this
     * time is then stored. Example: a request at 1000 is followed by one at 2000 that reads
     * forward from 1000.
     */
    private void onHistoryRequested(long time, SessionHistoryNotification attachment) {
        // Holds 0 for a key seen for the first time, which selects the first branch below;
        // otherwise it holds the time stored by the last request.
        Long sessionId = getSessionIdByKey(attachment.getSessionid());

        List<KefuMessage> messages = new ArrayList<>();

        if (sessionId == 0) {
            messages.addAll(MessageDao.queryHistory((KefuMessage) createEmptyMessage(time, Long.parseLong(attachment.getSessionid())), QueryDirectionEnum.QUERY_OLD, 20, true));
        } else {
            messages.addAll(MessageDao.queryHistory((KefuMessage) createEmptyMessage(sessionId, Long.parseLong(attachment.getSessionid())), QueryDirectionEnum.QUERY_NEW, 20, true));
        }

        for (KefuMessage message : messages) {
            if (message.getStatus() == MsgStatusEnum.unread && message.getTime() < time) {
                message.setStatus(MsgStatusEnum.read);
                NIMClient.getService(MsgService.class).updateIMMessageStatus(message, true);
            }
        }

        putSessionIdByKey(attachment.getSessionid(), time);
    }

    public void putSessionIdByKey(String key, long messageId) {
        sessionIdByKey.put(key, messageId);
    }

    /**
     * Returns 0 when the key is absent.
     */
    public long getSessionIdByKey(String key) {
        return sessionIdByKey.get(key) == null ? 0L : sessionIdByKey.get(key);
    }



    public QueueEnterTracker getSessionGuard() {
        return sessionGuard;
    }

    public RateSwitchConfig getChatConfig() {
        return chatConfig == null ? RateSwitchConfig.DEFAULT : chatConfig;
    }

    /**
     * Each command 57 replaces the one shared config, whichever session it names.
     */
    private void onChatConfigUpdated(String sessionId, RateConfigNotification attachment) {
        chatConfig = new RateSwitchConfig(attachment.isOpen(), attachment.getRate());
    }

    /**
     * All four observers are registered or removed together; start passes true and stop passes
     * false.
     */
    private void observeNotifications(boolean register) {
        MsgServiceObserve service = NIMClient.getService(MsgServiceObserve.class);

        service.observeCustomNotification(customNotificationObserver, register);
        service.observeRecentContact(recentContactObserver, register);
        service.observeMsgStatus(messageStatusObserver, register);

        service.observeReceiveMessage(receiveMessageObserver, register);
    }


    /**
     * Set up as a field, so it exists before any notify call. Its SessionSource reads from
     * sessionStore, and saving a session goes back into notifySessionUpdated.
     */
    private HistoryLoader sessionDispatcher = new HistoryLoader(new HistoryLoader.SessionSource() {
        @Override
        public ChatSession findSession(long id) {
            return sessionStore.get(id);
        }

        @Override
        public void saveSession(ChatSession session) {
            notifySessionUpdated(session);
        }
    });

    /**
     * Command 136 looks the message up by id. A message not stored yet has its attachment given to
     * addNotification, and a stored message with nothing pending in AudioToTextStatusManager is
     * left alone. Otherwise type 0 replaces the text content, the pending state is cancelled and
     * the message is updated through MsgService.
     */
    private void onMessageRecalled(CustomNotification notification) {
        MsgTextNotification attachment = (MsgTextNotification) notification.getAttachment();

        NIMClient.getService(MsgService.class).queryMessage(attachment.getMsgId())
                .setCallback(new RequestCallbackWrapper<IMMessage>() {
                    @Override
                    public void onResult(int code, IMMessage obj, Throwable exception) {
                        if (code == 200) {
                            if (obj == null) {
                                // 数据库中暂时还没有这条信息时添加下，在收到这条消息的时候更新
                                AudioToTextStatusManager.getInstance().addNotification(attachment);
                            } else {
                                if (!AudioToTextStatusManager.getInstance().hasPending(obj)) {
                                    return;
                                }

                                if (attachment.getType() == 0) {
                                    // 修改消息内容
                                    setMessageContentExt(obj, attachment.getText());
                                }

                                AudioToTextStatusManager.getInstance().cancelPending(obj);

                                NIMClient.getService(MsgService.class).updateMessage(obj, true);
                            }
                        }
                    }
                });
    }
}
