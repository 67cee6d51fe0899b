/*
 * Shows a read-only list of merged messages that a notification points to, fetched by the
 * notification's session id and message id. launch packs the chat session, both ids and a title
 * into the intent, and onCreate checks them before building any views. A ChatContainer wired to
 * this activity as its ChatView feeds a MessageListPanel, and the stub ChatView methods keep it
 * from sending, marking read or paging. loadMessages and its callback move the screen between four
 * state views: loading, error with retry, empty, and content.
 */
package com.qiyukf.desk.ui.chat.activity.message;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.container.ChatContainer;
import chat.ChatView;
import app.message2.ServerMessage;
import app.model3.ChatSession;
import app.chat.network.ChatApi;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.protocol.notification.MergeMessageNotification;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.ui.chat.module.list.MessageListPanel;

import java.util.ArrayList;
import java.util.List;

import util2.ToastUtil;

public class MergeMessageDetailActivity extends BaseActivity implements ChatView {

    /**
     * Extra keys shared by launch and onCreate; a key changed in one place must change in the
     * other.
     */
    private static final String EXTRA_SESSION = "session";
    private static final String EXTRA_MERGE_SESSION_ID = "merge_session_id";
    private static final String EXTRA_MERGE_MESSAGE_ID = "merge_message_id";
    private static final String EXTRA_MERGE_TITLE = "merge_title";

    private ChatSession session;
    private long mergeSessionId;
    private long mergeMessageId;
    private MessageListPanel messageList;
    private View contentView;
    private View loadingView;
    private View emptyView;
    private View errorView;

    /**
     * Returns without launching when context or notification is null; a null session still
     * launches, and onCreate then rejects it.
     */
    public static void launch(Context context, ChatSession session, MergeMessageNotification notification) {
        if (context == null || notification == null) {
            return;
        }
        Intent intent = new Intent(context, MergeMessageDetailActivity.class);
        intent.putExtra(EXTRA_SESSION, session);
        intent.putExtra(EXTRA_MERGE_SESSION_ID, notification.getSessionId());
        intent.putExtra(EXTRA_MERGE_MESSAGE_ID, notification.getMessageId());
        intent.putExtra(EXTRA_MERGE_TITLE, notification.getTitle());
        // A context that is not an Activity has no task to join, and Android refuses to start an
        // activity from it without FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = (ChatSession) getIntent().getSerializableExtra(EXTRA_SESSION);
        // A missing id defaults to 0, which the check below rejects along with any negative id.
        mergeSessionId = getIntent().getLongExtra(EXTRA_MERGE_SESSION_ID, 0);
        mergeMessageId = getIntent().getLongExtra(EXTRA_MERGE_MESSAGE_ID, 0);
        String title = getIntent().getStringExtra(EXTRA_MERGE_TITLE);
        // Returning before setContentView leaves every view field and messageList null, which is
        // why onDestroy and onBackPressed test messageList first.
        if (session == null || mergeSessionId <= 0 || mergeMessageId <= 0) {
            ToastUtil.showShortRes(R.string.no_available_session);
            finish();
            return;
        }
        // A null or empty title falls back to the default string resource.
        setTitle(title != null && title.length() != 0 ? title : getString(R.string.title_session_transfers));
        setContentView(R.layout.activity_merge_message_detail);

        contentView = findViewById(R.id.content_view);
        loadingView = findViewById(R.id.loading_view);
        emptyView = findViewById(R.id.empty_view);
        errorView = findViewById(R.id.error_view);
        TextView retryView = findViewById(R.id.retry);
        retryView.setOnClickListener(this::onRetryClick);

        // Passing this as the ChatView routes the panel's questions about sending and paging to
        // the stubs below.
        ChatContainer container = new ChatContainer(this, session, SessionTypeEnum.Ysf, this);
        messageList = new MessageListPanel(container, contentView);
        loadMessages();
    }

    @Override
    protected void onDestroy() {
        if (messageList != null) {
            messageList.resetSession();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (messageList != null) {
            messageList.cancelPendingTasks();
        }
        super.onBackPressed();
    }

    /**
     * Sending is always off here, and sendMessage below refuses every message.
     */
    @Override
    public boolean isSendEnabled() {
        return false;
    }

    @Override
    public boolean sendMessage(IMMessage message, boolean parseText) {
        return false;
    }

    @Override
    public void onMessageRead(IMMessage msg) {
    }

    @Override
    public void onMessageLongClick(IMMessage msg) {
    }

    @Override
    public void refreshMessages() {
    }

    /**
     * The whole merged list comes from one request, so the panel never asks for more pages.
     */
    @Override
    public boolean canLoadMore() {
        return false;
    }

    private void loadMessages() {
        // Retry also comes through here, so the loading view replaces the error view before each
        // request.
        showStateView(loadingView);
        ChatApi.getMergedMessages(mergeSessionId, mergeMessageId, this::onMessagesLoaded);
    }

    private void onMessagesLoaded(int code, List<ServerMessage> messages) {
        // The response can arrive after the activity has finished, so it is dropped then instead
        // of touching views.
        if (!isActive()) {
            return;
        }
        // Any code other than 200, or a null list, shows the error view with its retry button.
        if (code != 200 || messages == null) {
            showStateView(errorView);
            return;
        }
        // Null entries are dropped: [a, null, b] becomes [a, b], and a list of only nulls shows
        // the empty view.
        List<ServerMessage> regularMessages = new ArrayList<>();
        for (ServerMessage message : messages) {
            if (message != null) {
                regularMessages.add(message);
            }
        }
        messageList.replaceMessages(regularMessages);
        showStateView(regularMessages.isEmpty() ? emptyView : contentView);
    }

    private void onRetryClick(View view) {
        loadMessages();
    }

    /**
     * Exactly one of the four views is visible after each call; any other argument hides all four.
     */
    private void showStateView(View targetView) {
        contentView.setVisibility(targetView == contentView ? View.VISIBLE : View.GONE);
        loadingView.setVisibility(targetView == loadingView ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(targetView == emptyView ? View.VISIBLE : View.GONE);
        errorView.setVisibility(targetView == errorView ? View.VISIBLE : View.GONE);
    }
}
