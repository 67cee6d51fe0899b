/*
 * Shows a read-only message list for one consult session inside a tab. The session comes from the
 * "session" argument written by setSession. Only when there are no arguments does it fall back to
 * the tab data's tag. A session whose related type is 10 is fetched again through ChatApi, and the
 * MessageListPanel is built only after that answer arrives. Otherwise the list is built at once.
 * Sending is disabled. The autoScroll flag sets the panel's translate mode either immediately or
 * when the panel is created later.
 */
package com.qiyukf.desk.ui.chat.activity.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.ui.chat.module.list.MessageListPanel;
import com.qiyukf.desk.ui.pager.TabFragment;

import app.chat.network.ChatApi;

import app.model3.ChatSession;

import app.container.ChatContainer;
import chat.ChatView;
public class ConsultMessageFragment extends TabFragment implements ChatView {

    private View rootView;

    private MessageListPanel messageListPanel;

    private boolean autoScroll;

    private ChatSession session;

    /**
     * Runs from onActivityCreated, so rootView already exists by the time initMessageList uses it.
     */
    private void loadSession() {
        // Once any arguments bundle exists the tab tag is never consulted, even when the bundle
        // holds no "session" entry and session ends up null.
        if (getArguments() != null) {
            session = (ChatSession) getArguments().getSerializable("session");
        } else if (session == null && getTabData() != null) {
            session = (ChatSession) getTabData().getTag();
        }

        if (session != null && 10 == session.getRelatedSessionType()) {
            // The list is built asynchronously in the callback, so messageListPanel stays null
            // until the response arrives.
            ChatApi.getSession(session.getId(), (code, responseBody) -> onSessionLoaded(code, responseBody));
        } else {
            initMessageList();
        }
    }

    private void initMessageList() {
        // The fragment is passed twice, both as the host and as the ChatView that receives
        // container callbacks, and the session type is fixed to Ysf.
        ChatContainer container = new ChatContainer(this, session, SessionTypeEnum.Ysf, this);
        messageListPanel = new MessageListPanel(container, rootView, true, false);
        // Applies a setAutoScroll call made before the panel existed.
        if (autoScroll) {
            messageListPanel.setTranslateMode(true);
        }
    }

    /**
     * A non-200 code keeps the earlier session, and the list is built either way, unless the view
     * is gone by then. The session may be null if no source supplied one.
     */
    private void onSessionLoaded(int code, ChatSession session) {
        if (getView() == null) {
            return;
        }
        if (code == 200) {
            this.session = session;
        }
        initMessageList();
    }

    @Override
    public void handleMessage(IMMessage message) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        loadSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.nim_consult_message_activity, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (messageListPanel != null) {
            messageListPanel.resetSession();
        }
    }

    /**
     * loadSession reads these arguments in onActivityCreated, so a call made after that does not
     * change a list that is already built.
     */
    public void setSession(ChatSession session) {
        Bundle arguments = getArguments();
        if (arguments == null) {
            arguments = new Bundle();
            setArguments(arguments);
        }
        arguments.putSerializable("session", session);
        arguments.putSerializable("type", SessionTypeEnum.Ysf);
    }

    /**
     * Stored for a panel built later, and also pushed to the panel if it already exists.
     */
    public void setAutoScroll(boolean autoScroll) {
        this.autoScroll = autoScroll;
        if (messageListPanel != null) {
            messageListPanel.setTranslateMode(autoScroll);
        }
    }

    /**
     * Every send is refused, which matches isSendEnabled returning false.
     */
    @Override
    public boolean sendMessage(IMMessage message, boolean local) {
        return false;
    }

    @Override
    public void onMessageRead(IMMessage message) {

    }

    @Override
    public boolean isSendEnabled() {
        return false;
    }

    @Override
    public boolean canLoadMore() {
        return true;
    }

    @Override
    public void refreshMessages() {

    }
}
