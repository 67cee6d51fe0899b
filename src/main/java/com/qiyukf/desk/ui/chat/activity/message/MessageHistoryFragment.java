/*
 * Shows the messages of one session as a read-only tab. The session comes from the arguments that
 * setSession writes, or else from the tab data. A list controller is then built on the inflated
 * root view with the Ysf session type. Sending, editing and handling of received messages all do
 * nothing here.
 */
package com.qiyukf.desk.ui.chat.activity.message;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.model3.ChatSession;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.IMMessage;
import com.qiyukf.desk.service.QueueService;
import com.qiyukf.desk.ui.pager.TabFragment;
import com.qiyukf.desk.ui.session.module.MessageParams;
import com.qiyukf.desk.ui.session.module.MessageView;
import com.qiyukf.desk.ui.session.module.list.MessageListController;

public class MessageHistoryFragment extends TabFragment implements MessageView {

    private View rootView;

    private MessageListController messageList;

    private ChatSession session;

    private void loadSession() {
        // Arguments take priority. Tab data is used only when there are no arguments and no
        // session has been set yet.
        if (getArguments() != null) {
            session = (ChatSession) getArguments().getSerializable("session");
        } else if (session == null && getTabData() != null) {
            session = (ChatSession) getTabData().getData();
        }

        // A related session type of 10 refetches the session by id. On a non-200 result the local
        // copy is kept, and the list is built in either case, unless the view is gone by then.
        if (session != null && 10 == session.getRelatedSessionType()){
            //获取原会话的数据
            QueueService.fetchSession(session.getId(), (code, result) -> {
                if (getView() == null) {
                    return;
                }
                if (code == 200){
                    session = result;
                }

                initMessageList();
            });
        }else {
            initMessageList();
        }
    }

    /**
     * Runs once per loadSession, either directly or from the fetch callback.
     */
    private void initMessageList() {
        MessageParams params = new MessageParams(this, session, SessionTypeEnum.Ysf, this);
        messageList = new MessageListController(params, rootView, true, false);
    }

    /**
     * May be called before the fragment is attached. It creates the argument bundle if needed and
     * always stores type Ysf along with the session.
     */
    public void setSession(ChatSession session) {
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
            setArguments(args);
        }
        args.putSerializable("session", session);
        args.putSerializable("type", SessionTypeEnum.Ysf);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadSession();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(2131493091, container, false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // messageList is still null if the fetch callback never built it, so it is checked first.
        if (messageList != null) {
            messageList.release();
        }
    }

    @Override
    public void onMessageReceived(IMMessage msg) {
        // 历史面板，接收端消息不需要处理
    }

    @Override
    public boolean canSendMessage() {
        // History never sends; sendMessage also returns false.
        return false;
    }

    @Override
    public boolean isLongClickEnabled() {
        return true;
    }

    @Override
    public void onMessageEdit(IMMessage imMessage) {

    }

    @Override
    public boolean sendMessage(IMMessage persistMessage, boolean remote) {
        return false;
    }

    @Override
    public void shouldCollapseInputPanel() {
    }
}
