/*
 * Extends the live chat so that the input panel follows the state of a visitor session. After the
 * base setup, it reads the Ysf session from the arguments and subscribes to the session manager's
 * staff status. Each reset, add, update or remove involving this session's id then calls
 * updateInputPanel. Once a closed session is seen, input stays disabled and sending is refused for
 * the rest of the fragment's life. The subscription is removed in onDestroy before the base
 * teardown runs.
 */
package com.qiyukf.desk.chat.fragment;

import android.os.Bundle;

import com.qiyukf.desk.application.AppProfile;
import com.qiyukf.desk.application.UnicornSessionManager;
import com.qiyukf.desk.model.UnicornSession;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import util2.TimeUtil;

import java.util.List;

/**
 * 接待用户聊天界面
 */
public class VisitorMessageFragment extends MessageFragment {

    /**
     * This field is separate from the base class's session field and is set only when the argument
     * type is Ysf.
     */
    private UnicornSession session;

    /**
     * Starts true and can only turn false; updateInputPanel never sets it back to true.
     */
    private boolean isSessionEnable = true;

    public void setArguments(UnicornSession session) {

        Bundle bundle = getArguments();
        if (bundle == null) {
            bundle = new Bundle();
            setArguments(bundle);
        }

        // 聊天对象
        bundle.putSerializable("session", session);

        // 聊天类型
        bundle.putSerializable("type", SessionTypeEnum.Ysf);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        SessionTypeEnum sessionType = (SessionTypeEnum) getArguments().getSerializable("type");
        if (sessionType == SessionTypeEnum.Ysf) {
            session = (UnicornSession) getArguments().getSerializable("session");
        }

        AppProfile.getSessionManager().observeStaffStatus(observer, true);

        // Applies the initial enabled state from the session in the arguments.
        updateInputPanel(session);
    }

    private UnicornSessionManager.SessionDataObserver observer = new UnicornSessionManager.SessionDataObserver() {
        @Override
        public void onReset(List<UnicornSession> sessions) {
            boolean findSession = false;
            for (UnicornSession recentSession : sessions) {
                if (recentSession.getId() == session.getId()) {
                    updateInputPanel(recentSession);
                    findSession = true;
                    break;
                }
            }
            // If a reset list no longer contains this session, the local copy is marked closed
            // with the current time and close type 4, and that copy then drives the panel.
            if (!findSession) {
                session.setCloseTime(TimeUtil.getNow());
                session.setCloseType(4);
                updateInputPanel(session);
            }
        }

        @Override
        public void onAdd(List<UnicornSession> sessions) {
            for (UnicornSession recentSession : sessions) {
                if (recentSession.getId() == session.getId()) {
                    updateInputPanel(recentSession);
                    break;
                }
            }
        }

        @Override
        public void onUpdate(List<UnicornSession> sessions) {
            for (UnicornSession recentSession : sessions) {
                if (recentSession.getId() == session.getId()) {
                    updateInputPanel(recentSession);
                    break;
                }
            }
        }

        @Override
        public void onRemove(UnicornSession removedSession) {
            // On removal, the local copy is re-evaluated rather than the removed object.
            if (removedSession.getId() == session.getId()) {
                updateInputPanel(session);
            }
        }
    };

    /**
     * 根据 session 信息更新输入框
     */
    private void updateInputPanel(UnicornSession session) {
        // After a closed session disables input, later updates are ignored, even one reporting an
        // open session.
        if (isSessionEnable) {
            isSessionEnable = !session.isClosed();
            inputPanel.setInputPanelEnable(isSessionEnable, session.getCloseType());
        }
    }

    @Override
    public void onDestroy() {
        // Unsubscribes before the base teardown, so session updates stop before the panels are
        // destroyed.
        AppProfile.getSessionManager().observeStaffStatus(observer, false);
        super.onDestroy();
    }

    @Override
    public boolean isAllowSendMessage(){
        // 会话已关闭时不允许发送消息
        if(!isSessionEnable){
            return false;
        } else {
            return super.isAllowSendMessage();
        }
    }

}
