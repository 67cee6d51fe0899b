/*
 * Runs a chat screen's message list. It owns the list of messages that the adapter draws, takes
 * live messages, status changes and attachment progress from the messaging service, and pages
 * older history in through an inner loader that reads the local store first and the server after
 * that. That one list is shared by the adapter, the loader (which puts pages at the front), the
 * load-more hint (which inserts a placeholder row) and batch translation (which writes translated
 * text onto rows). Translation callbacks carry a sequence number, and each reset or mode change
 * bumps it so late replies are dropped. Observers are registered when the views are built and
 * unregistered by resetSession.
 */
package com.qiyukf.desk.ui.chat.module.list;

import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import account.ConfigOptions;

import com.qiyukf.desk.base.adapter.BaseViewHolder;
import com.qiyukf.desk.base.adapter.ViewHolderProvider;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.NullAttachment;

import app.http.HttpCallback;

import app.chat.MessageAudit;
import app.chat.MessageTextUtil;
import app.chat.QuoteMessageHelper;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.Observer;
import com.qiyukf.desk.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.desk.nimlib.sdk.msg.MessageBuilder;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.FileAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.AttachmentProgress;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.nimlib.sdk.msg.model.QueryDirectionEnum;
import com.qiyukf.desk.nimlib.session.KefuMessage;
import com.qiyukf.desk.nimlib.session.MessageConverter;
import com.qiyukf.desk.protocol.CopyTextProvider;
import com.qiyukf.desk.protocol.notification.MergeMessageNotification;
import com.qiyukf.desk.protocol.notification.SessionCloseNotification2;
import com.qiyukf.desk.protocol.notification.TransferNotification;
import com.qiyukf.desk.ui.chat.activity.message.MessageHistoryActivity;
import com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder;
import com.qiyukf.desk.widget.imageview.ImageLoader;
import com.qiyukf.desk.widget.listview.AutoRefreshListView;
import com.qiyukf.desk.widget.listview.MessageListView;

import app.container.ChatContainer;
import app.ui.dialog.DialogUtils;
import app.ui.dialog.ItemPopupWindow;

import app.chat.holder.AttachmentViewHolderMapper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import com.qiyukf.common.util.JsonUtils;

import app.session.SessionManager2;

import app.model3.ChatSession;
import app.model3.MessageTranslation;
import app.model3.TranslateTaskResult;

import app.chat.network.ChatApi;

import app.protocol.message.MessageIdMessage;
import app.protocol.message.SessionRefreshNotification;

import app.session2.PrefsStore;

import app.message2.ServerMessage;

import scroll.ListScrollUtils;

import util2.ClipboardUtil;
import util2.NetworkUtils;
import util2.ScreenUtil;
import util2.TimeUtil;
import util2.ToastUtil;

public class MessageListPanel implements ViewHolderProvider {

    /**
     * Polling delay in milliseconds between two queries of a pending translation task.
     */
    private static final long TRANSLATE_RETRY_INTERVAL = 1500;
    /**
     * Number of failed or empty poll replies after which the translation is abandoned. Pending
     * replies with code 200 do not count toward this.
     */
    private static final int TRANSLATE_MAX_RETRY_COUNT = 3;
    /**
     * Upper bound in milliseconds (two minutes) on polling, measured from requestTime, which
     * startTranslatePolling sets.
     */
    private static final int TRANSLATE_MAX_WAIT_TIME = 120000;

    /**
     * Gives access to the activity, the session, its type and the proxy used for reads, sends and
     * menus. rebindHost can replace it.
     */
    private ChatContainer host;

    /**
     * Created in initViews after setupList. It runs the hint-hiding task, translation retries and
     * the load-more hint's delayed check. cancelPendingTasks clears all of them.
     */
    private Handler handler;

    // 控件
    private MessageListView listView;
    private ImageView backgroundImage;
    private TextView hintText;
    private ImageView hintIcon;
    private View hintLayout;

    /**
     * Built by setupList on the same list object as messages, so edits to messages followed by a
     * notify update the view.
     */
    private MessageListAdapter adapter;

    /**
     * Rows in ascending time order: the oldest is at index 0 and live messages are added at the
     * end. History pages are put at index 0.
     */
    private List<IMMessage> messages;

    private View rootView;

    // 顶部显示剩余记录条数
    private LoadMoreHint loadMoreHint;

    // 历史消息加载器
    private HistoryLoader historyLoader;

    // 翻译状态
    private boolean translateMode = false;
    /**
     * True while a batch request or polling is in flight. It stops requestTranslations from
     * starting a second batch.
     */
    private boolean translateLoading = false;
    /**
     * Generation counter for translation. Callbacks capture it and do nothing if it changed, which
     * happens in resetSession, setTranslateMode and onTranslateFailed.
     */
    private int requestSeq = 0;
    /**
     * Task id being polled. A reply for any other task id is ignored.
     */
    private String translateKey;
    /**
     * Time when polling started, used by isTranslateTimeout.
     */
    private long requestTime;
    /**
     * Failed poll replies counted for the current task.
     */
    private int retryCount;
    /**
     * Runnable that queries the current task again. The same instance is reposted for each retry,
     * and resetTranslate removes it from the handler.
     */
    private Runnable retryTask;
    /**
     * Server ids whose translation request is in flight, so that neither batch nor single requests
     * ask for them twice.
     */
    private final Set<Long> requestingIds = new HashSet<>();
    /**
     * Server ids whose batch has already been answered. They are skipped from then on, even if no
     * text came back for them.
     */
    private final Set<Long> translatedIds = new HashSet<>();

    // 是否为历史消息界面
    private boolean remoteHistory;

    // 是否预先加载过本地消息
    private boolean preloaded;

    // 新消息提示View
    private NewMessageTipHelper newMessageTip;

    // 表示消息列表固定，不显示LoadMoreHint，不加载更多本地消息
    private boolean fixedMessages;

    /**
     * Rows asked for by the first local query. The page-size constructor raises it to at least 20,
     * and the fixed-history constructor sets 0.
     */
    private int pageSize = 20;

    // 判断当前是否滚动到底
    private boolean atBottom = true;

    // 为true时不发送会话刷新通知
    private Boolean notifyPaused = false;

    public MessageListPanel(ChatContainer host, View rootView, int pageSize, boolean preloaded) {
        // The loader reads at least 20 rows, but the hint keeps the raw value. With pageSize 5,
        // the first local query asks for 20 rows and the hint offers 5. loadMoreHint stays null
        // until the next line, and the code that uses it checks for null.
        this(host, rootView, false, preloaded, Math.max(20, pageSize));
        TextView view = (TextView) rootView.findViewById(R.id.chat_message_load_more);
        loadMoreHint = new LoadMoreHint(pageSize, view);
    }

    public MessageListPanel(ChatContainer host, View rootView, boolean remoteHistory, boolean preloaded) {
        this(host, rootView, remoteHistory, preloaded, 20);
    }

    // 历史消息界面
    public MessageListPanel(ChatContainer host, View rootView) {
        // Fixed history list. fixedMessages is set before initViews, so setupList turns off
        // pull-to-refresh and creates no HistoryLoader. Rows arrive only through replaceMessages.
        this.fixedMessages = true;
        this.remoteHistory = true;
        this.host = host;
        this.rootView = rootView;
        this.pageSize = 0;
        initViews();
    }

    private MessageListPanel(ChatContainer host, View rootView, boolean remoteHistory, boolean preloaded, int pageSize) {
        // fixedMessages stays false here, so setupList builds a HistoryLoader, and that loader
        // starts loading from its constructor.
        this.remoteHistory = remoteHistory;
        this.host = host;
        this.rootView = rootView;
        this.preloaded = preloaded;
        this.pageSize = pageSize;
        initViews();
    }

    public boolean isScrolledToEnd() {
        // True when ListScrollUtils reports the adapter's last row as visible. Used to keep the
        // list pinned to the bottom after layout or status changes.
        return ListScrollUtils.isLastItemVisible(listView);
    }

    public boolean cancelPendingTasks() {
        // Removes every pending runnable on the handler: the hint hider, the translation retry and
        // the load-more check. It always returns false.
        handler.removeCallbacksAndMessages(null);
        return false;
    }

    public void resetSession() {
        // Bumping the sequence first makes any translation reply already in flight return early.
        // Observers are then unregistered, so this is the last step of a screen's life.
        requestSeq++;
        translateMode = false;
        resetTranslate();
        requestingIds.clear();
        translatedIds.clear();
        observeMessages(false);
    }

    private void resetTranslate() {
        // Cancels a scheduled poll and clears all polling state. Callers that keep polling set
        // translateLoading again afterwards.
        if (retryTask != null) {
            handler.removeCallbacks(retryTask);
            retryTask = null;
        }
        translateKey = null;
        requestTime = 0;
        retryCount = 0;
        translateLoading = false;
    }

    /**
     * Removes the given ids from the in-flight set so that a later requestTranslations may pick
     * them again. A null list is ignored.
     */
    private void releaseIds(List<Long> ids) {
        if (ids == null) {
            return;
        }
        for (Long id : ids) {
            requestingIds.remove(id);
        }
    }

    private void onTranslateFailed(List<Long> ids, String message) {
        // Leaves translate mode entirely. It bumps the sequence, clears polling, turns off the
        // adapter's multi-select and, inside the history activity, resets that screen's own
        // translate state. The toast shows the server message or a default text.
        requestSeq++;
        resetTranslate();
        translateMode = false;
        adapter.setMultiSelect(false);
        translateLoading = false;
        releaseIds(ids);
        if (host.activity instanceof MessageHistoryActivity) {
            ((MessageHistoryActivity) host.activity).resetTranslate();
        }
        ToastUtil.showShort(TextUtils.isEmpty(message) ? "翻译失败，请稍后再试" : message);
    }

    /**
     * A message is kept if it belongs to this session or can be transferred, and is not shown yet (the
     * history page may have brought it before its live copy came). The hint and the
     * history offset are given the size of the whole incoming list, not only the kept messages.
     */
    public void addMessages(List<IMMessage> messages) {
        // count and added both track kept messages. Only addedMessages goes to refreshTimeTips, so
        // time tips are computed for the new rows only.
        int count = 0;
        boolean added = false;
        List<IMMessage> addedMessages = new ArrayList<>(messages.size());
        for (IMMessage message : messages) {
            // Dedupe is by uuid against every shown row, a linear scan per incoming message. The
            // cast to KefuMessage expects every message to be of that type.
            if ((belongsToSession(message) || MessageConverter.isTransferable((KefuMessage) message)) && indexOfMessage(message.getUuid()) < 0) {
                this.messages.add(message);
                addedMessages.add(message);
                added = true;
                count++;
            }
        }
        if (added) {
            adapter.notifyDataSetChanged();
        }
        adapter.refreshTimeTips(addedMessages, false, true);
        if (loadMoreHint != null) {
            // Uses the full incoming size even when some messages were filtered out, as the
            // Javadoc notes.
            loadMoreHint.onNewMessages(messages.size());
        }
        if (count > 0) {
            // Scrolls after a 10 ms delay when the user was at the bottom. Otherwise the kept
            // count is added to the new-message tip, which exists only outside remote history.
            if (atBottom) {
                scrollToBottom(10);
            } else if (newMessageTip != null) {
                newMessageTip.addUnreadCount(count);
            }
        }
        // Tells the other side the session was refreshed (read state) only when read permission
        // and the read switch are both on and pauseNotify has not been called.
        if (PrefsStore.isReadPermission() && PrefsStore.isReadSwitchOpen() && !notifyPaused) {
            SessionRefreshNotification notification = new SessionRefreshNotification();
            notification.setSessionid(String.valueOf(host.session.getId()));
            CustomNotification customNotification = MessageBuilder.createCustomNotification(notification);
            NIMClient.getService(MsgService.class).sendCustomNotification(customNotification);
        }
        // Adds the full incoming size to the history loader's offset, if the oldest shown row
        // belongs to the current session.
        historyLoader.onMessagesAdded(messages);
        // In translate mode this picks up the new rows that already have a server id.
        requestTranslations();
    }

    private boolean belongsToSession(IMMessage message) {
        return message.getSessionType() == host.sessionType && TextUtils.equals(message.getNimId(), host.getNimId());
    }

    private int indexOfMessage(String uuid) {
        for (int i = 0; i < messages.size(); i++) {
            if (TextUtils.equals(messages.get(i).getUuid(), uuid)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public Class<? extends BaseViewHolder> getViewHolderClass(int position) {
        return AttachmentViewHolderMapper.getViewHolderClass(messages.get(position));
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public int getViewTypeCount() {
        return AttachmentViewHolderMapper.getViewTypeCount();
    }

    // 插入本地消息
    public void appendLocalMessage(IMMessage message) {
        // Appended with no uuid check, unlike addMessages. Time tips are computed for this one
        // message, and the list jumps to the bottom at once.
        messages.add(message);
        List<IMMessage> messageList = new ArrayList<>(1);
        messageList.add(message);
        adapter.refreshTimeTips(messageList, false, true);
        adapter.notifyDataSetChanged();
        scrollToBottom(0);
        if (loadMoreHint != null) {
            loadMoreHint.onNewMessages(1);
        }
        // Records the uuid so that once the status observer reports the message as sent, the
        // history offset goes up by exactly one.
        historyLoader.trackSentUuid(message);
        requestTranslations();
    }

    // 仅用于历史消息界面
    public void replaceMessages(List<? extends IMMessage> messages) {
        // Only the fixed history constructor sets fixedMessages, so this call is for that screen
        // only.
        if (!fixedMessages) {
            throw new IllegalStateException("replaceMessages is only available for fixed message lists");
        }
        // A null list leaves the screen empty. Otherwise the rows are sorted ascending by time and
        // all time tips are rebuilt from scratch.
        this.messages.clear();
        if (messages != null) {
            this.messages.addAll(messages);
        }
        Collections.sort(this.messages, MessageListPanel::compareByTime);
        adapter.clearTimeTips();
        adapter.refreshTimeTips(this.messages, true, true);
        adapter.notifyDataSetChanged();
        // An empty list is not scrolled.
        if (!this.messages.isEmpty()) {
            scrollToBottom(0);
        }
    }

    public void resumeNotify() {
        // Turns back on the session refresh notification that addMessages sends.
        notifyPaused = false;
    }

    public void pauseNotify() {
        notifyPaused = true;
    }

    public void notifyDataChanged() {
        // Posted to the UI thread because callers include service and HTTP callbacks.
        host.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adapter.notifyDataSetChanged();
            }
        });
    }

    public void rebindHost(ChatContainer host, IMMessage start) {
        // Clears the rows without notifying the adapter and builds a new loader, which starts
        // loading right away (see the HistoryLoader constructor). Its offsets and first-load state
        // start fresh, and start becomes the anchor row.
        this.host = host;
        this.messages.clear();
        historyLoader = new HistoryLoader(start, remoteHistory);
        listView.setOnRefreshListener(historyLoader);
    }

    public void scrollToBottom(long delay) {
        ListScrollUtils.scrollToBottom(listView, delay);
    }

    public void showHeaderImage(String url, int bgColor) {
        // A remote URL is loaded into the header image. Otherwise a non-zero color is used as the
        // background, and 0 hides the image.
        if (ImageLoader.isRemoteUrl(url)) {
            ImageLoader.loadWithOptions(url, backgroundImage, true);
        } else {
            if (bgColor != 0) {
                backgroundImage.setBackgroundColor(bgColor);
            } else {
                backgroundImage.setVisibility(View.GONE);
            }
        }
    }

    public void setTranslateMode(boolean translateMode) {
        // Calling with the current value does nothing. A real change bumps the sequence so replies
        // from the previous mode are ignored.
        if (this.translateMode == translateMode) {
            return;
        }
        requestSeq++;
        this.translateMode = translateMode;
        adapter.setMultiSelect(translateMode);
        // Turning on starts with the newest untranslated rows. Turning off forgets both id sets,
        // so turning on again asks for every untranslated row again.
        if (this.translateMode) {
            requestTranslations();
        } else {
            resetTranslate();
            requestingIds.clear();
            translatedIds.clear();
        }
    }

    public void showHint(int hint) {
        // The icon reflects the earphone mode at the moment of the call, and the text is the given
        // string resource.
        int resId;
        if (PrefsStore.isEarPhoneMode()) {
            resId = R.drawable.ysf_voice_ear_on;
        } else {
            resId = R.drawable.ysf_voice_ear_off;
        }
        hintText.setText(hint);
        hintIcon.setBackgroundResource(resId);
        hintLayout.setVisibility(View.VISIBLE);
        // Each call restarts the 3000 ms timer, so the hint stays up until 3 seconds after the
        // last call.
        handler.removeCallbacks(hideHintTask);
        handler.postDelayed(hideHintTask, 3000);
    }

    private Runnable hideHintTask = new Runnable() {
        @Override
        public void run() {
            hintLayout.setVisibility(View.GONE);
        }
    };

    private void initViews() {
        // setupList runs before the handler exists. The loader it creates only issues async
        // queries here, and the hint views are looked up afterwards.
        setupList(null);
        handler = new Handler();
        // Remote history screens get no new-message tip, so addMessages only scrolls or does
        // nothing there.
        if (!remoteHistory) {
            newMessageTip = new NewMessageTipHelper(host.activity, rootView, listView);
        }

        // Registered here and unregistered only in resetSession.
        observeMessages(true);

        hintLayout = rootView.findViewById(R.id.audio_hint_layout);
        hintText = rootView.findViewById(R.id.audio_hint_text);
        hintIcon = rootView.findViewById(R.id.audio_hint_icon);

        applyDividerHeight();
    }

    private void applyDividerHeight() {
        // Without config, or with a height of 0 or less, the list keeps its own divider height.
        ConfigOptions config = SessionManager2.getConfigOptions();
        if (config == null) {
            return;
        }
        int divideHeight = config.dividerHeight;
        if (divideHeight > 0) {
            listView.setDividerHeight(divideHeight);
        }
    }

    private void setupList(IMMessage start) {
        // A fresh list and adapter every time. Anything holding the previous list would no longer
        // see updates.
        messages = new ArrayList<>();
        adapter = new MessageListAdapter(host.activity, messages, this);
        // Avatars are shown only on remote history screens.
        adapter.setShowAvatar(remoteHistory);
        adapter.setListener(new MessageActionHandler());

        backgroundImage = (ImageView) rootView.findViewById(R.id.ysf_message_list_header_image);
        listView = (MessageListView) rootView.findViewById(R.id.ysf_message_list_view);
        listView.requestDisallowInterceptTouchEvent(true);
        // Pull-to-refresh from the top only, which triggers HistoryLoader.onRefreshFromStart.
        listView.setMode(AutoRefreshListView.Mode.START);
        // 去掉滚动到边界时边框发光
        listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        listView.setAdapter(adapter);
        listView.setListViewEventListener(new MessageListView.OnListViewEventListener() {
            @Override
            public void onSizeChanged(int w, int h, int oldw, int oldh) {
                // 列表高度明显变小（如弹出键盘）或已在底部时，滚动到底部
                boolean heightShrunk = (oldh - h) > ScreenUtil.getStatusBarHeight() + ScreenUtil.getNavigationBarHeight();
                // With a 24 px status bar and a 48 px navigation bar, a drop of more than 72 px in
                // height (for example 300 px when the keyboard opens) scrolls to the bottom. So
                // does any resize while the last row is visible.
                if (heightShrunk || isScrolledToEnd()) {
                    scrollToBottom(0);
                }
            }

            @Override
            public void onListViewTouched() {
                // Any touch on the list asks the proxy to refresh its messages.
                host.proxy.refreshMessages();
            }
        });

        // In fixed mode no loader exists, so historyLoader stays null there.
        if (fixedMessages) {
            // 禁止消息列表向上滑动加载历史消息
            listView.setRefreshableStart(false);
        } else {
            historyLoader = new HistoryLoader(start, remoteHistory);
            listView.setOnRefreshListener(historyLoader);
        }
    }

    private void observeMessages(boolean register) {
        // The same register flag is used for both observers, so they are always added or removed
        // together.
        MsgServiceObserve service = (MsgServiceObserve) NIMClient.getService(MsgServiceObserve.class);
        service.observeMsgStatus(messageObserver, register);
        service.observeAttachmentProgress(progressObserver, register);
    }

    // 从最新的消息开始，每次最多为20条未翻译的消息请求翻译
    private void requestTranslations() {
        // Only one batch is in flight at a time. The next batch is started from the reply, once
        // the current one resolves without polling.
        if (!translateMode || translateLoading) {
            return;
        }
        if (messages == null || messages.isEmpty()) {
            return;
        }
        List<Long> ids = new ArrayList<>();
        // Walks from the newest row back and collects at most 20 ids. For example, with 30 rows
        // where the last 5 are translated, the batch holds rows 24 down to 5, as long as each has
        // a server id.
        for (int i = messages.size() - 1; i >= 0 && ids.size() < 20; i--) {
            IMMessage message = messages.get(i);
            long serverId = MessageTextUtil.getServerId(message);
            // Rows not yet synced (server id 0 or less) can't be translated. They are picked up
            // later, once a status change fills in the id.
            if (serverId <= 0) {
                continue;
            }
            if (!TextUtils.isEmpty(MessageTextUtil.getTranslatedText(message))) {
                continue;
            }
            if (requestingIds.contains(serverId)) {
                continue;
            }
            if (translatedIds.contains(serverId)) {
                continue;
            }
            ids.add(serverId);
            // Ids are reserved before the request, so a parallel call cannot add them to another
            // batch.
            requestingIds.add(serverId);
        }
        if (ids.isEmpty()) {
            return;
        }
        translateLoading = true;
        // The sequence is captured now. Any reset before the reply makes the reply a no-op.
        int seq = requestSeq;
        ChatApi.translateBatchNew(ids, new HttpCallback<TranslateTaskResult>() {
            @Override
            public void onResult(int code, TranslateTaskResult result) {
                if (seq != requestSeq) {
                    return;
                }
                // If translate mode ended in the same generation, the ids are released so they can
                // be requested again later.
                if (!translateMode) {
                    releaseIds(ids);
                    return;
                }
                if (code == 200 && result != null) {
                    // A task id with pooling means the server is still working. Partial results
                    // are shown now, and the remaining ones are polled with the same ids.
                    if (result.isNeedPooling() && !TextUtils.isEmpty(result.getTaskId())) {
                        applyTranslations(result.getTranslateList());
                        startTranslatePolling(result.getTaskId(), ids, seq);
                    } else {
                        // A complete answer: the ids are marked as done even if some got no text,
                        // and the next 20 are requested right away.
                        translateLoading = false;
                        translatedIds.addAll(ids);
                        releaseIds(ids);
                        applyTranslations(result.getTranslateList());
                        requestTranslations();
                    }
                    return;
                }
                // Any non-200 code or null body ends translate mode through onTranslateFailed.
                onTranslateFailed(ids, result == null ? null : result.getErrorMessage());
            }
        });
    }

    private void applyTranslations(List<MessageTranslation> translations) {
        // Null or empty input, and entries with empty text, change nothing.
        if (translations == null || translations.isEmpty()) {
            return;
        }
        // Each translation is stored under every id it carries (client id, server id, origin id).
        // A row then matches on its server id written as a decimal string, or else on its uuid.
        // For example, an entry with msgId "123" matches the row whose server id is 123.
        Map<String, String> map = new HashMap<>();
        for (MessageTranslation translation : translations) {
            if (translation == null || TextUtils.isEmpty(translation.getTranslateResult())) {
                continue;
            }
            if (!TextUtils.isEmpty(translation.getMsgIdClient())) {
                map.put(translation.getMsgIdClient(), translation.getTranslateResult());
            }
            if (!TextUtils.isEmpty(translation.getMsgId())) {
                map.put(translation.getMsgId(), translation.getTranslateResult());
            }
            if (!TextUtils.isEmpty(translation.getOriginId())) {
                map.put(translation.getOriginId(), translation.getTranslateResult());
            }
        }
        if (map.isEmpty()) {
            return;
        }
        for (int i = 0; i < messages.size(); i++) {
            IMMessage message = messages.get(i);
            String translatedText = map.get(String.valueOf(MessageTextUtil.getServerId(message)));
            if (TextUtils.isEmpty(translatedText)) {
                translatedText = map.get(message.getUuid());
            }
            if (!TextUtils.isEmpty(translatedText)) {
                // Writes the text onto the message itself, then redraws only that row.
                MessageTextUtil.saveTranslation(message, translatedText);
                refreshItem(i);
            }
        }
    }

    private void startTranslatePolling(String taskId, List<Long> ids, int seq) {
        // Clears any earlier task first. translateLoading is set again because resetTranslate
        // clears it.
        resetTranslate();
        translateLoading = true;
        translateKey = taskId;
        requestTime = System.currentTimeMillis();
        retryCount = 0;
        // The retry runnable keeps the task id, generation and ids, so a reply can be checked
        // against the current state.
        retryTask = () -> queryTranslateTask(taskId, seq, ids);
        // The first query is made after TRANSLATE_RETRY_INTERVAL, not at once.
        scheduleRetry(taskId, ids);
    }

    private void queryTranslateTask(String taskId, int seq, List<Long> ids) {
        // Each poll is a fresh HTTP call, and its reply goes to onTranslateResult.
        ChatApi.getTranslateResult(taskId, (code, result) -> onTranslateResult(seq, taskId, ids, code, result));
    }

    private void onTranslateResult(int seq, String taskId, List<Long> ids, int code, TranslateTaskResult result) {
        if (seq != requestSeq) {
            return;
        }
        // A reply for an older task, or after translate mode ended, only releases the ids.
        if (!translateMode || !TextUtils.equals(translateKey, taskId)) {
            releaseIds(ids);
            return;
        }
        // A finished task is accepted before the code is checked. Its ids are marked done, results
        // applied, and the next batch requested.
        if (result != null && result.isDone()) {
            resetTranslate();
            translateLoading = false;
            translatedIds.addAll(ids);
            releaseIds(ids);
            applyTranslations(result.getList());
            requestTranslations();
            return;
        }
        // An error or empty reply counts toward the limit. The third one in a row ends
        // translation. With 1500 ms between polls, three straight errors fail after about 4.5 s
        // plus request time.
        if (result == null || code != 200) {
            retryCount++;
            if (retryCount >= TRANSLATE_MAX_RETRY_COUNT || isTranslateTimeout()) {
                onTranslateFailed(ids, result != null ? result.getErrorMessage() : null);
            } else {
                scheduleRetry(taskId, ids);
            }
            return;
        }
        // A pending reply with code 200 does not count. Polling goes on every 1.5 s until 120 s
        // have passed since the start, which is about 80 polls at most.
        if (isTranslateTimeout()) {
            onTranslateFailed(ids, null);
        } else {
            scheduleRetry(taskId, ids);
        }
    }

    private void scheduleRetry(String taskId, List<Long> ids) {
        // Skips scheduling when the task was reset, the mode was left or another task took over.
        // This ends the polling loop.
        if (retryTask == null || !translateMode || !TextUtils.equals(translateKey, taskId)) {
            return;
        }
        handler.postDelayed(retryTask, TRANSLATE_RETRY_INTERVAL);
    }

    private boolean isTranslateTimeout() {
        // Strictly greater than, so exactly 120000 ms still allows another poll.
        return System.currentTimeMillis() - requestTime > TRANSLATE_MAX_WAIT_TIME;
    }

    private static int compareByTime(IMMessage first, IMMessage second) {
        // Ascending by time. Long.compare avoids the overflow that subtracting two long times
        // could cause.
        return Long.compare(first.getTime(), second.getTime());
    }

    private void onAttachmentProgress(AttachmentProgress progress) {
        // Progress for a uuid not shown here is ignored.
        int index = indexOfMessage(progress.getUuid());
        if (index < 0 || index >= messages.size()) {
            return;
        }
        IMMessage message = messages.get(index);
        // Fraction of the transfer done. For example, 512 of 2048 bytes gives 0.25, which the
        // adapter stores for that message before the row is redrawn.
        float value = (float) progress.getTransferred() / progress.getTotal();
        adapter.setProgress(message, value);
        refreshItem(index);
    }

    // 消息状态变化监听
    private Observer<IMMessage> messageObserver = new Observer<IMMessage>() {

        @Override
        public void onEvent(IMMessage message) {
            // A fixed history list may show several sessions, so it accepts any message it already
            // shows. A live list accepts only its own session's messages.
            if ((fixedMessages && indexOfMessage(message.getUuid()) >= 0) ||
                    belongsToSession(message)) {
                onMessageStatusChanged(message);
            }
        }
    };

    // 消息附件下载状态和进度变化监听
    private Observer<AttachmentProgress> progressObserver = new Observer<AttachmentProgress>() {
        @Override
        public void onEvent(AttachmentProgress progress) {
            // Progress events are not filtered by session. onAttachmentProgress drops uuids that
            // are not shown.
            onAttachmentProgress(progress);
        }
    };

    private void onMessageStatusChanged(IMMessage message) {
        // The shown instance is updated in place, not replaced, so the adapter and any holder keep
        // the same object.
        int index = indexOfMessage(message.getUuid());
        if (index >= 0 && index < messages.size()) {
            IMMessage change = messages.get(index);
            change.setStatus(message.getStatus());
            change.setAttachStatus(message.getAttachStatus());
            change.setAttachment(message.getAttachment());
            change.setExt(message.getExt());
            // The server id is copied too. A newly assigned id makes the row eligible for the
            // requestTranslations call below.
            if (change instanceof KefuMessage && message instanceof KefuMessage) {
                ((KefuMessage) change).setServerId(
                        ((KefuMessage) message).getServerId());
            }
            refreshItem(index);
            requestTranslations();
            if (isScrolledToEnd()) {
                scrollToBottom(0);
            }
        }

        // An outgoing message counts as sent once it reaches success, unread or read.
        // onMessageSent adds it to the offset only once, because its uuid is removed from the
        // tracked set.
        if (historyLoader != null && message.getDirect() == MsgDirectionEnum.Out &&
                (message.getStatus() == MsgStatusEnum.success
                        || message.getStatus() == MsgStatusEnum.unread
                        || message.getStatus() == MsgStatusEnum.read)) {
            historyLoader.onMessageSent(message);
        }
    }

    // 刷新消息列表中单个Item
    private void refreshItem(int position) {
        // Always run on the UI thread. Only a row for which the helper returns a MessageViewHolder
        // is redrawn. Other positions are skipped without a full notify.
        host.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // indexOfMessage returns -1 for a missing message, and callers pass that here.
                if (position < 0) {
                    return;
                }
                Object view = ListScrollUtils.getViewHolder(listView, position);
                if (view instanceof MessageViewHolder) {
                    ((MessageViewHolder) view).refresh();
                }
            }
        });
    }

    // 处理消息点击、长按等操作
    private class MessageActionHandler implements MessageListAdapter.MessageActionCallback {

        /**
         * Receives the adapter's click, long-click, resend and menu callbacks and sends them to
         * the proxy or to local actions.
         */
        private MessageActionHandler() {
        }

        @Override
        public void onMessageClick(IMMessage message) {
            host.proxy.onMessageRead(message);
        }

        @Override
        public void onMessageLongClick(IMMessage message) {
            host.proxy.onMessageLongClick(message);
        }

        @Override
        public ChatSession getMenuHelper() {
            return host.session;
        }

        /**
         * The long click is always consumed (returns true). The menu appears only when the proxy's
         * canLoadMore reports true.
         */
        @Override
        public boolean onViewLongClick(View v, View handlerView, IMMessage message) {
            if (host.proxy.canLoadMore()) {
                showMessageMenu(v, message);
            }
            return true;
        }

        @Override
        public void onRecallHintClick(IMMessage message) {
            host.proxy.handleMessage(message);
        }

        @Override
        public void onResend(IMMessage message) {
            // Fixed history lists never resend. They only offer a download for file attachments.
            if (fixedMessages) {
                if (message.getAttachment() instanceof FileAttachment) {
                    confirmDownload(message);
                }
                return;
            }
            // Outgoing failed messages are resent. Outgoing file messages that are not failed ask
            // to download only when neither the path nor the thumbnail path is set. Other outgoing
            // messages are resent, and incoming ones always ask to download.
            if (message.getDirect() == MsgDirectionEnum.Out) {
                if (message.getStatus() == MsgStatusEnum.fail) {
                    resendMessage(message);
                } else {
                    if (message.getAttachment() instanceof FileAttachment) {
                        // 原图和缩略图在本地都不存在时，提示下载
                        FileAttachment attachment = (FileAttachment) message.getAttachment();
                        if (TextUtils.isEmpty(attachment.getPath()) && TextUtils.isEmpty(attachment.getThumbPath())) {
                            confirmDownload(message);
                        }
                    } else {
                        resendMessage(message);
                    }
                }
            } else {
                confirmDownload(message);
            }
        }

        // 弹出消息长按菜单
        private void showMessageMenu(View v, final IMMessage message) {

            // Menu entries are the label strings themselves. The click handler dispatches by
            // comparing labels, so two actions with the same text would both match the first
            // branch.
            final List<String> items = new ArrayList<>();
            final String copy = host.activity.getString(R.string.ysf_msg_menu_copy_msg);
            int earPhone = PrefsStore.isEarPhoneMode() ? R.string.ysf_msg_menu_ear_phone_on : R.string.ysf_msg_menu_ear_phone_off;
            final String earPhoneMode = host.activity.getString(earPhone);
            final String translate = host.activity.getString(R.string.ysf_msg_menu_translate);
            // Copy is offered for text or for attachments that give copy text. Only audio gets the
            // earphone toggle instead.
            if (message.getMsgType() == MsgTypeEnum.text ||
                    message.getAttachment() instanceof CopyTextProvider) {
                items.add(copy);
            } else if (message.getMsgType() == MsgTypeEnum.audio) {
                items.add(earPhoneMode);
            }
            final String quote = host.activity.getString(R.string.ysf_msg_menu_quote_msg);
            final String report = host.activity.getString(R.string.item_popup_recall);
            // Recalled messages get neither quote nor the item_popup_recall entry.
            if (message.getStatus() != MsgStatusEnum.recall) {
                if (QuoteMessageHelper.INSTANCE.canQuote(host.session.getId(), message, remoteHistory)) {
                    items.add(quote);
                }
                // Recall is offered for a non-failed outgoing message within 120000 ms (two
                // minutes) of its time, or for any robot message.
                if ((message instanceof KefuMessage && message.getDirect() == MsgDirectionEnum.Out
                        && message.getStatus() != MsgStatusEnum.fail
                        && (System.currentTimeMillis() - message.getTime()) <= 120000)
                        || (((KefuMessage) message).getKefuRobot())) {
                    items.add(report);
                }
            }
            // Translate is offered only for plain text that is not recalled and has no translation
            // yet. Once translated, the entry disappears.
            if (message.getStatus() != MsgStatusEnum.recall
                    && MessageTextUtil.isPlainText(message)
                    && TextUtils.isEmpty(MessageTextUtil.getTranslatedText(message))) {
                items.add(translate);
            }

            // No popup is shown when no entry applies.
            if (items.isEmpty()) {
                return;
            }

            // The popup gets the root view's vertical position on screen and is anchored to the
            // pressed view.
            int[] pos = new int[2];
            rootView.getLocationOnScreen(pos);
            final ItemPopupWindow popup = new ItemPopupWindow(host.activity, items, pos[1]);
            // The popup is dismissed after any choice. Quote goes through onMessageLongClick,
            // which hands the message to the proxy.
            popup.setOnItemClickListener(index -> {
                if (TextUtils.equals(copy, items.get(index))) {
                    copyMessage(message);
                } else if (TextUtils.equals(earPhoneMode, items.get(index))) {
                    // 设置听筒模式
                    PrefsStore.setEarPhoneMode(!PrefsStore.isEarPhoneMode());
                    // 切换外放和听筒的提示
                    int resId = PrefsStore.isEarPhoneMode() ? R.string.ysf_earphone_mode_toast_on : R.string.ysf_earphone_mode_toast_off;
                    showHint(resId);
                } else if (TextUtils.equals(translate, items.get(index))) {
                    translateMessage(message);
                } else if (TextUtils.equals(quote, items.get(index))) {
                    onMessageLongClick(message);
                } else if (TextUtils.equals(report, items.get(index))) {
                    sendReport(message);
                }
                popup.dismiss();
            });
            popup.showAtAnchor(v);
        }

        // 复制消息
        private void copyMessage(IMMessage message) {
            // Text messages copy the display content given by MessageAudit. Other messages copy
            // the attachment's copy text. The success toast is shown after either branch.
            if (message.getMsgType() == MsgTypeEnum.text) {
                String content = MessageAudit.getDisplayContent(message);
                ClipboardUtil.copyText(host.activity, content);
            } else if (message.getAttachment() instanceof CopyTextProvider) {
                CopyTextProvider attachment = (CopyTextProvider) message.getAttachment();
                ClipboardUtil.copyText(host.activity, attachment.getCopyText(host.activity));
            }
            ToastUtil.showShort("复制成功");
        }

        // 举报消息
        private void sendReport(IMMessage message) {
            // Sends a custom notification with the session id and the message key from
            // MessageConverter. Nothing happens when sending is disabled.
            if (host.proxy.isSendEnabled()) {
                MessageIdMessage report = new MessageIdMessage();
                report.setSessionid(message.getSessionId());
                report.setMsgidClient(MessageConverter.buildMessageKey(message));
                CustomNotification notification = MessageBuilder.createCustomNotification(report);
                NIMClient.getService(MsgService.class).sendCustomNotification(notification);
            }
        }

        // 重发消息
        private void resendMessage(IMMessage message) {
            // The same message object is reused. It gets the current time, the host's session and
            // type, and the sending status, so it moves to the end of the list. It is removed from
            // the adapter before sending and then appended again.
            if (host.proxy.isSendEnabled()) {
                KefuMessage old = (KefuMessage) message;
                old.setTime(TimeUtil.now());
                old.setSessionId(host.session.getId());
                old.setStatus(MsgStatusEnum.sending);
                old.setSessionType(host.sessionType);
                adapter.removeMessage(message);
                host.proxy.sendMessage(old, true);
                appendLocalMessage(message);
            }
        }

        // 下载附件时的确认窗口
        private void confirmDownload(final IMMessage message) {
            // The dialog's button index goes to downloadIfNeeded.
            DialogUtils.createDefaultTwoButtonDialog(host.activity, null, host.activity.getString(R.string.ysf_msg_menu_no_exist), true, index -> downloadIfNeeded(message, index));
        }

        private void downloadIfNeeded(IMMessage message, int which) {
            // Only index 0 starts a download, and only for file attachments.
            if (which == 0) {
                if (message.getAttachment() != null) {
                    if (message.getAttachment() instanceof FileAttachment) {
                        NIMClient.getService(MsgService.class).downloadAttachment(message, true);
                    }
                }
            }
        }

        private void translateMessage(IMMessage message) {
            // An already translated message just toggles between original and translation.
            if (!TextUtils.isEmpty(MessageTextUtil.getTranslatedText(message))) {
                adapter.toggleTranslation(message);
                refreshItem(indexOfMessage(message.getUuid()));
                return;
            }
            // A known server id is used directly. Otherwise it is looked up on the server first.
            long serverId = MessageTextUtil.getServerId(message);
            if (serverId > 0) {
                requestTranslation(message, serverId);
                return;
            }
            resolveServerId(message);
        }

        private void requestTranslation(IMMessage message, long serverId) {
            // Reserved in the shared in-flight set so a batch started meanwhile skips this id. The
            // reply code is not checked, and any non-empty list is applied.
            requestingIds.add(serverId);
            ChatApi.translateBatch(Collections.singletonList(serverId), new HttpCallback<List<MessageTranslation>>() {
                @Override
                public void onResult(int code, List<MessageTranslation> result) {
                    requestingIds.remove(serverId);
                    if (result == null || result.isEmpty()) {
                        ToastUtil.showShort("翻译失败，请稍后再试");
                        return;
                    }
                    applyTranslations(result);
                }
            });
        }

        private void resolveServerId(IMMessage message) {
            // Fetches the session's newest page of 20 server messages (offset 0) and matches by
            // message key. A message older than that page is not found, and a toast is shown.
            ChatApi.getMessages(host.session.getId(), 0, 20, new HttpCallback<List<ServerMessage>>() {
                @Override
                public void onResult(int code, List<ServerMessage> body) {
                    if (body == null || body.isEmpty()) {
                        ToastUtil.showShort("翻译失败，请稍后再试");
                        return;
                    }
                    // The first match with a positive server id wins. The id and ext are stored on
                    // the local message and persisted, and then a single translation is requested.
                    for (ServerMessage serverMessage : body) {
                        if (!TextUtils.equals(MessageConverter.buildMessageKey(message),
                                MessageConverter.buildMessageKey(serverMessage))) {
                            continue;
                        }
                        if (MessageTextUtil.getServerId(serverMessage) <= 0) {
                            continue;
                        }
                        if (message instanceof KefuMessage) {
                            ((KefuMessage) message).setServerId(MessageTextUtil.getServerId(serverMessage));
                            message.setExt(serverMessage.getExt());
                            NIMClient.getService(MsgService.class).updateMessage(message, false);
                        }
                        requestTranslation(message, MessageTextUtil.getServerId(serverMessage));
                        return;
                    }
                    ToastUtil.showShort("翻译失败，请稍后再试");
                }
            });
        }
    }

    // 历史消息加载器
    private class HistoryLoader implements AutoRefreshListView.OnRefreshListener {

        /**
         * Remote screens stay in remote mode. Local mode switches to server mode once the local
         * store runs out, and never back.
         */
        private static final int MODE_REMOTE = 3;
        private static final int MODE_SERVER = 2;
        private static final int MODE_LOCAL = 1;

        /**
         * Chosen in the constructor and changed only in appendMessages.
         */
        private int mode;

        /**
         * Uuids of messages appended locally whose send has not been confirmed yet.
         */
        private Set<String> seenUuids = new HashSet<>();

        // 起始消息
        private IMMessage anchorMessage;

        /**
         * Set once the session start marker has been inserted, so it is added at most once.
         */
        private boolean startMarked;

        // 历史消息偏移量
        private int offsetCount = 0;

        // 是否第一次加载
        private boolean firstLoad = true;

        // 标记是否下拉刷新或第一次加载
        private boolean initialRefresh = true;

        // 是否有本地消息记录
        private boolean hasLocalHistory = false;

        // 单页数据量
        private int pageSize;

        /**
         * Handles server pages in server and remote mode. It is also the first-page handler when
         * local history is empty.
         */
        private HttpCallback<List<ServerMessage>> pageCallback = new HttpCallback<List<ServerMessage>>() {
            @Override
            public void onResult(int code, List<ServerMessage> body) {
                // A null body ends the refresh with zero rows and marks it failed. The toast
                // depends on whether a network is available.
                if (body == null) {
                    listView.onRefreshComplete(0, 0, pageSize, false);
                    listView.onRefreshFailed();
                    if (!NetworkUtils.isNetworkAvailable(host.activity)) {
                        ToastUtil.showShortRes(R.string.ysf_error_no_network);
                    } else {
                        ToastUtil.showShort("请求失败,请稍候再试");
                    }
                    return;
                }
                // Null entries are removed only on API 24 and higher, because removeIf needs it.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    body.removeIf(Objects::isNull);
                }
                // Counted before dedupe. For example, 20 returned with 3 already shown: the 3 are
                // merged into the shown rows, 17 are added, and 20 is reported as the page count.
                int loadedCount = body.size();
                for (Iterator<ServerMessage> iterator = body.iterator(); iterator.hasNext(); ) {
                    ServerMessage serverMessage = iterator.next();
                    for (IMMessage message : messages) {
                        if (isSameMessage(message, serverMessage)) {
                            mergeMessage(message, serverMessage);
                            iterator.remove();
                            break;
                        }
                    }
                }
                appendMessages(body, loadedCount);
                // Code 250 turns off pull-to-refresh from the top. No more pages are requested by
                // pulling.
                if (code == 250) {
                    listView.setRefreshableStart(false);
                }
            }
        };

        /**
         * Handles local store pages. The first load is checked against the server's first page.
         * Later pages are added as they are.
         */
        private RequestCallbackWrapper<List<IMMessage>> resultCallback = new RequestCallbackWrapper<List<IMMessage>>() {
            @Override
            public void onResult(int code, List<IMMessage> result, Throwable exception) {
                if (result != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        result.removeIf(Objects::isNull);
                    }
                    int size = result.size();
                    if (firstLoad) {
                        fetchVisitorMessages(result, size);
                    } else {
                        appendMessages(result, size);
                    }
                } else {
                    // A null result ends the refresh with zero rows and does not change the mode.
                    listView.onRefreshComplete(0, 0, pageSize, false);
                }
            }
        };

        // 用来判断消息是否已发送
        private void trackSentUuid(IMMessage message) {
            // Called from appendLocalMessage. onMessageSent uses it so that only messages sent
            // from this screen move the offset.
            seenUuids.add(message.getUuid());
        }

        // 用来跟踪已经发出去消息的UUID列表，历史消息的偏移量只计算已发出去的消息数
        private void onMessageSent(IMMessage message) {
            // 判断消息列表中起始消息所在会话是否为当前会话
            if (messages.size() > 0 && messages.get(0).getSessionId() == host.session.getId()) {
                // Offsets count the current session's server rows, so they are only changed while
                // the oldest shown row belongs to that session.
                if (seenUuids.contains(message.getUuid())) {
                    offsetCount++;
                    seenUuids.remove(message.getUuid());
                }
            }
        }

        private void onMessagesAdded(List<IMMessage> messages) {
            // Adds the whole incoming list size, under the same condition on the oldest row as
            // onMessageSent.
            if (MessageListPanel.this.messages.size() > 0 &&
                    MessageListPanel.this.messages.get(0).getSessionId() == host.session.getId()) {
                offsetCount = offsetCount + messages.size();
            }
        }

        public HistoryLoader(IMMessage start, boolean remoteHistory) {
            anchorMessage = start;
            // Remote screens read from the server from the start.
            mode = remoteHistory ? MODE_REMOTE : MODE_LOCAL;

            if (remoteHistory) {
                loadInitial();
            } else {
                // preloaded means the caller knows local rows exist, which skips the one-row
                // check. Otherwise checkLocalHistory decides before anything is loaded.
                if (preloaded) {
                    hasLocalHistory = true;
                    loadInitial();
                } else {
                    checkLocalHistory();
                }
            }
        }

        @Override
        public void onRefreshFromStart() {
            // initialRefresh stays true for the constructor's first load and becomes false after
            // the first pull. getHistoryMessages receives it.
            loadInitial();
            initialRefresh = false;
        }

        @Override
        public void onRefreshFromEnd() {
        }

        private void loadInitial() {
            // Shows the refresh indicator at the top for each load, whatever the mode.
            listView.onRefreshStart(AutoRefreshListView.Mode.START);
            if (mode == MODE_LOCAL) {
                if (firstLoad) {
                    // The first local page uses the panel's page size, which is at least 20 from
                    // the public constructors. Later pages use 20.
                    queryLocalPage(MessageListPanel.this.pageSize);
                } else {
                    queryLocalPage(20);
                }
            } else if (mode == MODE_SERVER) {
                loadPageFromServer(20);
            } else {
                fetchPage();
            }
        }

        // 加载本地历史消息
        public void queryLocalPage(int limit) {
            // The limit is kept in pageSize. appendMessages compares the loaded count with it to
            // decide when local history is used up. The load-more hint also calls this with the
            // row shortfall.
            pageSize = limit;
            IMMessage start = resolveAnchor();
            NIMClient.getService(MsgService.class).queryMessageListEx(start,
                    QueryDirectionEnum.QUERY_OLD, pageSize, true).setCallback(resultCallback);
        }

        // 从服务器加载历史消息
        public void loadPageFromServer(int pageSize) {
            // Without a visitor, the session's messages are paged by offsetCount.
            this.pageSize = pageSize;
            if (host.session.getVisitor() == null) {
                ChatApi.getMessages(findSessionId(), offsetCount, this.pageSize, pageCallback);
                return;
            }
            long visitorId = host.session.getVisitor().getId();
            long sessionId = host.session.getId();
            long messageId = -1;
            // Rows are oldest first, so this finds the oldest shown row that has a server id, and
            // its session. History is then asked for before that message.
            for (IMMessage message : messages) {
                KefuMessage kefuMessage = (KefuMessage) message;
                if (kefuMessage.getServerId() > 0) {
                    messageId = kefuMessage.getServerId();
                    sessionId = kefuMessage.getSessionId();
                    break;
                }
            }
            if (!messages.isEmpty() && messageId > 0) {
                ChatApi.getHistoryMessages(visitorId, messageId, sessionId, host.session.getId(), this.pageSize, initialRefresh, pageCallback);
            } else {
                // With no server id to anchor on, the first row with a positive session id gives
                // the visitor and session, and paging falls back to offsetCount.
                for (IMMessage message : messages) {
                    if (message.getSessionId() > 0) {
                        visitorId = message.getVisitorId();
                        sessionId = message.getSessionId();
                        break;
                    }
                }
                ChatApi.getMessagesByType(visitorId, sessionId, offsetCount, this.pageSize, pageCallback);
            }
        }

        private void fetchPage() {
            // Remote pages are always 20 rows. The session comes from the oldest real row, or the
            // host session when there is none.
            pageSize = 20;
            long sessionId = findSessionId();
            if (host.session.getVisitor() == null) {
                ChatApi.getMessages(sessionId, offsetCount, pageSize, pageCallback);
            } else {
                ChatApi.getMessagesByType(host.session.getVisitor().getId(), sessionId, offsetCount, pageSize, pageCallback);
            }
        }

        private void fetchVisitorMessages(List<IMMessage> messages, int count) {
            if (host.session.getVisitor() == null) {
                // Both branches fetch the server's first page of the host session at offset 0,
                // sized like the local page just read, and merge it with the local rows.
                ChatApi.getMessages(host.session.getId(), 0, pageSize, (code, body) -> onVisitorPage(messages, count, code, body));
            } else {
                ChatApi.getMessagesByType(host.session.getVisitor().getId(), host.session.getId(), 0, pageSize, (code, body) -> onSessionPage(messages, count, code, body));
            }
        }

        private void onVisitorPage(List<IMMessage> messages, int count, int code, List<ServerMessage> body) {
            // The reply code is not used. A null or empty body keeps the local rows as they are.
            mergeServerMessages(messages, count, body);
        }

        private void onSessionPage(List<IMMessage> messages, int count, int code, List<ServerMessage> body) {
            mergeServerMessages(messages, count, body);
        }

        private void mergeServerMessages(List<IMMessage> messages, int count, List<ServerMessage> body) {
            // Server rows that match a local row update it and are dropped. The rest are saved
            // locally and sorted in with the local rows. For example, 15 local rows and 20 server
            // rows with 12 matches give 23 rows, still reported with count 15.
            if (body != null && !body.isEmpty()) {
                for (Iterator<ServerMessage> iterator = body.iterator(); iterator.hasNext(); ) {
                    ServerMessage serverMessage = iterator.next();
                    for (IMMessage message : messages) {
                        if (isSameMessage(message, serverMessage)) {
                            mergeMessage(message, serverMessage);
                            iterator.remove();
                            break;
                        }
                    }
                }
                if (body.size() > 0) {
                    saveToLocal(body);
                    messages.addAll(body);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        messages.removeIf(Objects::isNull);
                    }
                    Collections.sort(messages, (first, second) -> compareByTime(first, second));
                }
            }
            appendMessages(messages, count);
        }

        private void mergeMessage(IMMessage change, ServerMessage serverMessage) {
            // Server values only fill or correct the local copy. The local message is persisted
            // only when something actually changed.
            boolean dirty = false;
            if (change instanceof KefuMessage) {
                KefuMessage message = (KefuMessage) change;
                // The server id is filled only when missing locally.
                if (message.getServerId() <= 0 && serverMessage.getServerId() > 0) {
                    message.setServerId(serverMessage.getServerId());
                    dirty = true;
                }
            }
            // A recall on the server is copied onto the local row. No other status is taken from
            // the server.
            if (serverMessage.getStatus() == MsgStatusEnum.recall) {
                if (serverMessage.getStatus() != change.getStatus()) {
                    change.setStatus(MsgStatusEnum.recall);
                    dirty = true;
                }
            }
            if (!TextUtils.equals(change.getExt(), serverMessage.getExt())) {
                change.setExt(serverMessage.getExt());
                dirty = true;
            }
            // Portrait and real name are copied only when the local portrait is empty. The real
            // name is copied only alongside the portrait.
            if (!TextUtils.isEmpty(serverMessage.getKefuPortrait()) && change instanceof KefuMessage) {
                KefuMessage kefuMessage = (KefuMessage) change;
                if (TextUtils.isEmpty(kefuMessage.getKefuPortrait())) {
                    kefuMessage.setKefuPortrait(serverMessage.getKefuPortrait());
                    if (!TextUtils.isEmpty(serverMessage.getKefuRealName())) {
                        kefuMessage.setKefuRealName(serverMessage.getKefuRealName());
                    }
                    dirty = true;
                }
            }
            if (serverMessage.getAttachment() instanceof MergeMessageNotification) {
                MergeMessageNotification merge = (MergeMessageNotification) serverMessage.getAttachment();
                MergeMessageNotification current = null;
                if (change.getAttachment() instanceof MergeMessageNotification) {
                    current = (MergeMessageNotification) change.getAttachment();
                }
                // A merged-message attachment is replaced only when the server has a non-empty
                // preview that differs from the shown one.
                if (merge.getPreview() != null && !merge.getPreview().isEmpty() &&
                        (current == null || !Objects.equals(current.getPreview(), merge.getPreview()))) {
                    change.setAttachment(merge);
                    dirty = true;
                }
            }
            if (dirty) {
                NIMClient.getService(MsgService.class).updateMessage(change, false);
            }
        }

        private <T extends IMMessage> void appendMessages(List<T> next, int count) {
            // loaded is taken before audit filtering, so the paging decisions below count filtered
            // rows too.
            int loaded = next.size();
            countLocalMessages((List) next);
            removeAuditFailed(next);

            // Server pages are also saved to the store in server mode when local history exists,
            // so later local reads include them.
            if (mode == MODE_SERVER && hasLocalHistory && next.size() > 0) {
                NIMClient.getService(MsgService.class).saveMessagesToLocal((List<IMMessage>) (List) next);
            }

            // On the first load, shown rows that duplicate incoming ones are removed (for example
            // live messages that came before the page). The page's copy stays.
            if (firstLoad && MessageListPanel.this.messages.size() > 0) {
                for (T message : next) {
                    for (IMMessage current : MessageListPanel.this.messages) {
                        if (isSameMessage(current, message)) {
                            MessageListPanel.this.messages.remove(current);
                            break;
                        }
                    }
                }
            }

            // 第一次加载聊天记录，需要把第一条消息插入到加载列表中
            if (firstLoad && anchorMessage != null) {
                // The anchor row goes at the end, after anything already shown, before the page is
                // put in front.
                MessageListPanel.this.messages.add(anchorMessage);
                anchorMessage = null;
            }

            // The whole page goes in front of the shown rows, keeping its own order.
            MessageListPanel.this.messages.addAll(0, next);

            // A closed session on a remote screen gets a close notice, built from the session's
            // fields and appended once on the first load.
            if (mode == MODE_REMOTE && firstLoad && host.session.isClosed()) {
                SessionCloseNotification2 notify = new SessionCloseNotification2();
                notify.setType(host.session.getType());
                notify.setCloseType(host.session.getCloseType());
                notify.setUnicornStaff(host.session.getStaff());
                notify.setTreatedStatus(host.session.getTreatedStatus());
                notify.setTreatedTime(host.session.getTreatedTime());
                // Timed one millisecond after the close time, so its time tip sorts after the real
                // last message.
                notify.setCloseTime(host.session.getCloseTime() + 1);

                IMMessage kfMessage = MessageBuilder.createCustomMessage(host.session.getId(), SessionTypeEnum.Ysf, notify);
                kfMessage.setStatus(MsgStatusEnum.success);
                kfMessage.setTime(host.session.getCloseTime() + 1);
                kfMessage.attachUnicornSession(host.session);
                MessageListPanel.this.messages.add(kfMessage);
            }

            // A short remote page (fewer rows than asked for) means the start of history has been
            // reached. A start marker is then put at index 0, if the session has a start time,
            // visitor and referrer.
            if (mode == MODE_REMOTE && loaded < pageSize && !startMarked &&
                    host.session.getStartTime() > 0 && host.session.getVisitor() != null
                    && host.session.getReferrer() != null) {
                TransferNotification start = new TransferNotification();
                start.setNimId(host.session.getVisitor().getNimId());
                start.setSessionId(host.session.getId());
                start.setFromType(host.session.getReferrer().getPlatform());
                start.setUnicornStaff(host.session.getStaff());
                start.topCorpRemark = host.session.topCorpRemark;
                start.setTransferMsgContent(host.session);

                IMMessage kfMessage = MessageBuilder.createCustomMessage(host.session.getId(), SessionTypeEnum.Ysf, start);
                kfMessage.setStatus(MsgStatusEnum.success);
                kfMessage.setTime(host.session.getStartTime());
                kfMessage.attachUnicornSession(host.session);
                // the marker stands for the session's opening message, which the history may hold too
                for (Iterator<IMMessage> it = MessageListPanel.this.messages.iterator(); it.hasNext(); ) {
                    IMMessage m = it.next();
                    if (m.getAttachment() instanceof TransferNotification && m.getSessionId() == host.session.getId()) {
                        it.remove();
                        break;
                    }
                }
                MessageListPanel.this.messages.add(0, kfMessage);
                startMarked = true;
            }

            if (firstLoad) {
                scrollToBottom(0);
            }
            // Time tips are computed for the whole list, and firstLoad is passed along.
            adapter.refreshTimeTips(MessageListPanel.this.messages, true, firstLoad);

            // 通知消息更新
            notifyDataChanged();

            // A short local page switches to the server. An empty one fetches a server page right
            // away and returns before the refresh completes, leaving firstLoad true for that page.
            // For example, with a limit of 20, 7 rows switch the mode and complete with (count, 7,
            // 7).
            if (mode == MODE_LOCAL) {
                if (loaded < pageSize) {
                    mode = MODE_SERVER;
                }
                if (loaded == 0) {
                    loadPageFromServer(pageSize);
                    return;
                }
                listView.onRefreshComplete(count, loaded, loaded, true);
            } else {
                listView.onRefreshComplete(count, loaded, pageSize, true);
            }

            // firstLoad is cleared only after a page actually completed, and the hint is told so
            // that a pending load-more can go on.
            firstLoad = false;
            if (loadMoreHint != null) {
                loadMoreHint.onVisible();
            }
            requestTranslations();
        }

        private void countLocalMessages(List<IMMessage> messages) {
            // Null or empty pages leave the offset unchanged.
            if (messages == null || messages.size() == 0) {
                return;
            }
            long sessionId = messages.get(0).getSessionId();
            int offset = 0;
            // Counts rows from index 0 while they share the first row's session, and stops at the
            // first row from another session. Close notices, placeholders and transfer markers are
            // not counted. For example, [A text, A transfer, A text, B text] gives 2.
            for (int i = 0; i < messages.size(); i++) {
                IMMessage msg = messages.get(i);
                if (msg.getSessionId() != sessionId) {
                    break;
                }
                if (msg.getAttachment() instanceof SessionCloseNotification2) {
                    continue;
                }
                if (msg.getAttachment() instanceof NullAttachment) {
                    continue;
                }
                if (msg.getAttachment() instanceof TransferNotification) {
                    continue;
                }
                offset++;
            }
            // The count is added when the oldest shown row is in the same session. Otherwise it
            // replaces the offset, since a different session starts a new count.
            if (MessageListPanel.this.messages.size() > 0 && MessageListPanel.this.messages.get(0).getSessionId() == sessionId) {
                offsetCount += offset;
            } else {
                offsetCount = offset;
            }
        }

        private <T extends IMMessage> void saveToLocal(List<T> messages) {
            // Persists the given messages to the local store, updating none of the shown rows.
            NIMClient.getService(MsgService.class).saveMessagesToLocal((List<IMMessage>) (List) messages);
        }

        /**
         * With no rows shown, the query starts from the anchor, or from an empty message timed at
         * Long.MAX_VALUE so that the newest stored messages come back. Otherwise it starts from
         * the oldest row, skipping a load-more placeholder at index 0. That case reads index 1, so
         * it expects at least two rows. Either way it reads the messages of the session's customer (its foreign id).
         */
        private IMMessage resolveAnchor() {
            IMMessage localAnchor;
            if (messages.size() == 0) {
                localAnchor = anchorMessage;
                if (localAnchor == null) {
                    localAnchor = MessageBuilder.createEmptyMessage(host.session.getId(), host.sessionType, Long.MAX_VALUE);
                }
            } else {
                localAnchor = messages.get(0);
                if (localAnchor.getAttachment() instanceof NullAttachment) {
                    localAnchor = messages.get(1);
                }
            }
            ((KefuMessage) localAnchor).setForeignId(host.session.getForeignId());
            return localAnchor;
        }

        private void checkLocalHistory() {
            // A single message is enough to tell whether any local history exists. The
            // Long.MAX_VALUE time makes the query start from the newest message of the session's customer (its foreign id).
            IMMessage local = MessageBuilder.createEmptyMessage(host.session.getId(), host.sessionType, Long.MAX_VALUE);
            ((KefuMessage) local).setForeignId(host.session.getForeignId());
            NIMClient.getService(MsgService.class).queryMessageListEx(local,
                    QueryDirectionEnum.QUERY_OLD, 1, true).setCallback(new RequestCallbackWrapper<List<IMMessage>>() {
                @Override
                public void onResult(int code, List<IMMessage> result, Throwable exception) {
                    // A null or empty result means no local history. Either way the first load
                    // starts in local mode.
                    hasLocalHistory = result != null && !result.isEmpty();
                    loadInitial();
                }
            });
        }

        private <T extends IMMessage> void removeAuditFailed(List<T> messages) {
            // Only incoming messages are checked. Those whose extension JSON has auditResult 1 are
            // removed from the page before it is shown.
            for (Iterator<T> iterator = messages.iterator(); iterator.hasNext(); ) {
                IMMessage message = iterator.next();
                if (message.getDirect() == MsgDirectionEnum.In) {
                    int result = JsonUtils.getInt(message.getExtension(), "auditResult");
                    if (result == 1) {
                        iterator.remove();
                    }
                }
            }
        }

        private long findSessionId() {
            // Skips close notices, placeholders and transfer markers, which may not carry the real
            // session id.
            for (IMMessage message : MessageListPanel.this.messages) {
                if (!(message.getAttachment() instanceof SessionCloseNotification2)
                        && !(message.getAttachment() instanceof NullAttachment)
                        && !(message.getAttachment() instanceof TransferNotification)
                        && message.getSessionId() > 0) {
                    return message.getSessionId();
                }
            }
            return host.session.getId();
        }

        private boolean isSameMessage(IMMessage first, IMMessage second) {
            // Messages are equal when MessageConverter builds the same key for both. A null never
            // matches.
            if (first == null || second == null) {
                return false;
            }
            return TextUtils.equals(MessageConverter.buildMessageKey(first),
                    MessageConverter.buildMessageKey(second));
        }

        private int compareByTime(IMMessage first, IMMessage second) {
            return Long.compare(first.getTime(), second.getTime());
        }
    }

    private final class LoadMoreHint {

        /**
         * Number of newest rows the hint offers to reveal. It starts at the constructor's page
         * size, grows with new messages and becomes 0 when the hint hides.
         */
        private int hiddenCount;
        private TextView hintView;
        /**
         * 0 means idle. 1 means a local page was requested for the shortfall. 2 means a server
         * page was requested afterwards. onVisible moves it on after each loaded page.
         */
        private int pendingState;

        /**
         * Only the first visible page checks whether the hint should appear.
         */
        private boolean firstShow = true;

        public LoadMoreHint(int hiddenCount, TextView view) {
            this.hiddenCount = hiddenCount;
            this.hintView = view;
            setupScrollListener();
        }

        private void setupScrollListener() {
            listView.addOnScrollListener(new AbsListView.OnScrollListener() {
                // The previous first visible row, used to detect an upward scroll.
                int lastItemIndex = listView.getFirstVisiblePosition();

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                        // When not flinging and the first visible row is at or above the start of
                        // the hidden block, the hint is hidden for good.
                        if (listView.getFirstVisiblePosition() <= messages.size() - hiddenCount) {
                            hideHint();
                        }
                    }
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        atBottom = true;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    int currentIndex = firstVisibleItem + visibleItemCount;
                    // The last visible row reaching the end marks the list as at the bottom.
                    // Moving the first visible row up while not at the end clears it. For example,
                    // 50 rows with 10 visible from row 40 reach the end.
                    if (currentIndex == totalItemCount || totalItemCount <= 0) {
                        if (currentIndex == totalItemCount && totalItemCount > 0) {
                            atBottom = true;
                        }
                    } else if (firstVisibleItem < lastItemIndex) {
                        atBottom = false;
                    }
                    lastItemIndex = firstVisibleItem;
                }
            });
        }

        private void updateHint() {
            // Nothing is shown when no rows are hidden.
            if (hiddenCount <= 0) {
                return;
            }
            // Checked 10 ms later, once the list has been given the page.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Shown while the first visible row lies inside the newest hiddenCount rows.
                    // For example, with 30 rows and 10 hidden, it shows when the first visible row
                    // is above 20.
                    if (listView.getFirstVisiblePosition() > (listView.getCount() - hiddenCount)) {
                        hintView.setVisibility(View.VISIBLE);
                        hintView.setText(host.activity.getString(R.string.show_message_load_more, hiddenCount));
                        hintView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // With enough rows loaded, the placeholder goes in at once.
                                // Otherwise the local store is asked for the missing number and
                                // onVisible finishes the job.
                                if (messages.size() >= hiddenCount) {
                                    insertLoadPlaceholder();
                                } else {
                                    pendingState = 1;
                                    historyLoader.queryLocalPage(hiddenCount - messages.size());
                                }
                            }
                        });
                    } else {
                        hideHint();
                    }
                }
            }, 10);
        }

        private void insertLoadPlaceholder() {
            // pendingState goes back to idle before the placeholder row with an empty attachment
            // is built.
            pendingState = 0;
            IMMessage message = MessageBuilder.createCustomMessage(host.session.getId(),
                    host.sessionType, new NullAttachment());
            message.setStatus(MsgStatusEnum.success);
            // For a new session, the hidden block becomes the rows from the end back to the latest
            // transfer notice, both included, or every row when there is none. For example, 12
            // rows with the notice at index 5 give 7.
            if (host.session.isNew()) {
                int offset = 0;
                for (int i = messages.size() - 1; i >= 0; i--) {
                    if (messages.get(i).getAttachment() instanceof TransferNotification) {
                        offset++;
                        break;
                    }
                    offset++;
                }
                hiddenCount = offset;
            }
            // The placeholder goes just before the hidden block, clamped to 0 when more rows are
            // hidden than loaded, and the list scrolls to it.
            int index = (messages.size() - hiddenCount) < 0 ? 0 : messages.size() - hiddenCount;
            messages.add(index, message);

            notifyDataChanged();
            ListScrollUtils.scrollToPosition(listView, index, 0, 50);
            host.proxy.refreshMessages();
            hideHint();
        }

        private void hideHint() {
            // Also used as the end of any later reveal, since only the first page shows the hint.
            hintView.setVisibility(View.GONE);
            // 加载完毕之后，不再显示提示文案
            hiddenCount = 0;
        }

        public void onNewMessages(int newMessageCount) {
            // The check accepts 0, so new messages keep adding up after the hint is hidden.
            if (hiddenCount >= 0) {
                hiddenCount += newMessageCount;
            }
        }

        public void onVisible() {
            // Runs after every page appendMessages completes. Only the first one shows the hint.
            if (firstShow) {
                updateHint();
            }
            firstShow = false;
            // After the local page, the placeholder is inserted if enough rows are now loaded.
            // Otherwise the server is asked for the rest. After the server page, it is inserted
            // anyway.
            if (pendingState == 1) {
                if (messages.size() >= hiddenCount) {
                    insertLoadPlaceholder();
                } else {
                    pendingState = 2;
                    historyLoader.loadPageFromServer(hiddenCount - messages.size());
                }
            } else if (pendingState == 2) {
                insertLoadPlaceholder();
            }
        }
    }
}
