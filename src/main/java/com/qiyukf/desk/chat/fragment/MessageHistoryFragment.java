/*
 * Shows the chat history of one session without any input. The arguments carry the session and the
 * Ysf type; onActivityCreated builds a Container and a MessageListPanel on the inflated root view.
 * As ModuleProxy, it refuses to send, has nothing to collapse and always allows long clicks. Back
 * presses and destruction are forwarded to the list panel.
 */
package com.qiyukf.desk.chat.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.qiyukf.desk.R;
import com.qiyukf.desk.activity.BaseFragment;
import com.qiyukf.desk.chat.module.Container;
import com.qiyukf.desk.chat.module.ModuleProxy;
import com.qiyukf.desk.chat.module.list.MessageListPanel;
import com.qiyukf.desk.model.UnicornSession;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;

/**
 * 消息列表（聊天记录查询模块）
 */
public class MessageHistoryFragment extends BaseFragment implements ModuleProxy {


    private MessageListPanel messageListPanel;

    private UnicornSession session;

    private View rootView;

    /**
     * Reuses the existing argument bundle or creates and attaches a new one. The type is stored as
     * well, but onParseIntent reads only the session.
     */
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
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        onParseIntent();
        Container container = new Container(this, session, SessionTypeEnum.Ysf, this);
        // Uses the constructor that takes a boolean, where MessageFragment passes an unread count.
        messageListPanel = new MessageListPanel(container, rootView, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_message_history, container, false);
        return rootView;
    }

    // 监听Back键按下事件
    public void onBackPressed() {
        // This is not an override, so the host must call it to forward the back press to the list
        // panel.
        messageListPanel.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        messageListPanel.onDestroy();
    }

    /**
     * ****************************** 初始化 ***************************************
     **/

    /**
     * 解析intent
     */
    protected void onParseIntent() {
        session = (UnicornSession) getArguments().getSerializable("session");
    }


    @Override
    public boolean isAllowSendMessage() {
        return false;
    }

    @Override
    public boolean isLongClickEnabled() {
        return true;
    }

    @Override
    public boolean sendMessage(IMMessage msg, boolean autoSend) {
        return false;
    }

    @Override
    public void shouldCollapseInputPanel() {

    }
}
