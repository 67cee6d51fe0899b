/*
 * Extends the chat screen for a visitor session that can close while it is shown. A session
 * listener registered with the app settings swaps in any session update with the same id and then
 * refreshes the input module and the host activity. Once the session is seen closed, sending is
 * refused and received messages no longer reach the input module.
 */
package com.qiyukf.desk.ui.chat.activity.message;

import android.os.Bundle;

import com.qiyukf.desk.application.AppSettings;
import com.qiyukf.desk.application.listener.SessionListener;
import app.model3.ChatSession;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;

import java.util.List;

public class VisitorMessageFragment extends MessageFragment {

    /**
     * Becomes true the first time refreshSession sees a closed session and is never reset, so
     * later refreshes return at once.
     */
    private boolean sessionClosed = false;

    /**
     * Each callback matches by session id only, takes the first match and refreshes from it.
     */
    private SessionListener sessionListener = new SessionListener() {

        @Override
        public void onNewSessions(List<ChatSession> sessions) {
            for (ChatSession session : sessions) {
                if (session.getId() == VisitorMessageFragment.this.session.getId()) {
                    VisitorMessageFragment.this.session = session;
                    refreshSession();
                    break;
                }
            }
        }

        @Override
        public void onSessionsAccepted(List<ChatSession> sessions) {
            for (ChatSession session : sessions) {
                if (session.getId() == VisitorMessageFragment.this.session.getId()) {
                    VisitorMessageFragment.this.session = session;
                    refreshSession();
                    break;
                }
            }
        }

        @Override
        public void onSessionUpdated(ChatSession session) {
            if (session.getId() == VisitorMessageFragment.this.session.getId()) {
                VisitorMessageFragment.this.session = session;
                refreshSession();
            }
        }

        @Override
        public void onReconnected() {
        }

        @Override
        public void onSessionListSynced(List<ChatSession> sessions) {
            // If the synced list does not contain this session, the local copy is marked closed:
            // the close time is set to now and the close type to 4, then the screen is refreshed.
            boolean matched = false;
            for (ChatSession session : sessions) {
                if (session.getId() == VisitorMessageFragment.this.session.getId()) {
                    matched = true;
                    VisitorMessageFragment.this.session = session;
                    refreshSession();
                    break;
                }
            }
            if (!matched) {
                // 把会话设置为关闭
                VisitorMessageFragment.this.session.setCloseTime(System.currentTimeMillis());
                VisitorMessageFragment.this.session.setCloseType(4);
                refreshSession();
            }
        }
    };

    /**
     * Example: when a closed session with unsentMsgCount 2 arrives, the input module first gets
     * the close type, then the count 2, and a VisitorMessageActivity host shows the session. A
     * negative count skips the unsent display.
     */
    private void refreshSession() {
        if (sessionClosed) {
            return;
        }
        if (session.isClosed()) {
            sessionClosed = true;
            inputModule.onSessionClosed(session.getCloseType());
        }
        if (session.unsentMsgCount >= 0) {
            inputModule.showUnsent(session.unsentMsgCount, session.showRecommendMsgNotify);
        }
        if (getActivity() instanceof VisitorMessageActivity) {
            ((VisitorMessageActivity) getActivity()).showSession(session);
        }
    }

    @Override
    public void onMessageReceived(IMMessage msg) {
        // After closing, received messages are no longer passed to the input module.
        if (!sessionClosed) {
            inputModule.handleReceived(msg);
        }
    }

    @Override
    public boolean canSendMessage() {
        // A closed session blocks sending before the base check runs.
        if (sessionClosed) {
            return false;
        }
        return super.canSendMessage();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With type Ysf, the session is read from the arguments again after the base setup. The
        // listener is then registered, and one refresh applies a session that is already closed.
        SessionTypeEnum type = (SessionTypeEnum) getArguments().getSerializable("type");
        if (type == SessionTypeEnum.Ysf) {
            session = (ChatSession) getArguments().getSerializable("session");
        }
        AppSettings.getInstance().setSessionListener(sessionListener, true);
        refreshSession();
    }

    @Override
    public void onDestroy() {
        // The listener is removed before the base teardown.
        AppSettings.getInstance().setSessionListener(sessionListener, false);
        super.onDestroy();
    }

    /**
     * Prepares the arguments before attach. The visitorLatestSession flag reaches the list
     * controller as its load flag in parseIntent.
     */
    public void setSessionArguments(ChatSession session, boolean visitorLatestSession) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        args.putSerializable("session", session);
        args.putBoolean("visitor_latest_session", visitorLatestSession);
        args.putSerializable("type", SessionTypeEnum.Ysf);
    }
}
