package com.qiyukf.desk.nimlib.sdk.msg;

import com.qiyukf.desk.nimlib.sdk.InvocationFuture;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.qiyukf.desk.nimlib.sdk.msg.model.SystemMessage;

import java.util.List;

/**
 * 系统消息的查询与状态
 */
public interface SystemMessageService {

    InvocationFuture<List<SystemMessage>> querySystemMessages(int offset, int count);

    void setSystemMessageStatus(long id, SystemMessageStatus status);

    InvocationFuture<Integer> querySystemMessageUnreadCount();

    int querySystemMessageUnreadCountBlock();

    void resetSystemMessageUnreadCount();

    void deleteSystemMessage(long id);

    void clearSystemMessages();
}
