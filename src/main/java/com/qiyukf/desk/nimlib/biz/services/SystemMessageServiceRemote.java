/*
 * Serves system messages from MessageDao and their unread count from UserPreferences. The async
 * queries answer through the getCurrent() transaction and CallDispatcher.reply, then return null;
 * the Block variant returns the count directly. Status changes, deletion and clearing write to
 * MessageDao without notifying observers.
 */
package com.qiyukf.desk.nimlib.biz.services;

import com.qiyukf.desk.nimlib.biz.UserPreferences;
import app.event.CallDispatcher;
import com.qiyukf.desk.nimlib.invocation.NotificationCenter;
import app.event.CurrentRequestHolder;
import com.qiyukf.desk.nimlib.invocation.Transaction;
import com.qiyukf.desk.nimlib.sdk.InvocationFuture;
import com.qiyukf.desk.nimlib.sdk.msg.SystemMessageService;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.qiyukf.desk.nimlib.sdk.msg.model.SystemMessage;
import com.qiyukf.desk.nimlib.session.MessageDao;

import java.util.ArrayList;
import java.util.List;

public class SystemMessageServiceRemote extends CurrentRequestHolder implements SystemMessageService {
    @Override
    public InvocationFuture<List<SystemMessage>> querySystemMessages(int offset, int count) {
        // offset and count are passed straight to MessageDao for paging.
        ArrayList<SystemMessage> list = MessageDao.querySystemMessages(offset, count);
        Transaction transaction = getCurrent();
        transaction.setSuccess(list);
        CallDispatcher.reply(transaction);
        return null;
    }

    @Override
    public void setSystemMessageStatus(long id, SystemMessageStatus status) {
        MessageDao.updateSystemMessageStatus(id, status);
    }

    @Override
    public InvocationFuture<Integer> querySystemMessageUnreadCount() {
        // The unread count comes from preferences, not from counting stored messages.
        int count = UserPreferences.getSysMsgUnreadCount();
        Transaction transaction = getCurrent();
        transaction.setSuccess(count);
        CallDispatcher.reply(transaction);
        return null;
    }

    @Override
    public int querySystemMessageUnreadCountBlock() {
        return UserPreferences.getSysMsgUnreadCount();
    }

    @Override
    public void resetSystemMessageUnreadCount() {
        // The stored count is zeroed first, then observers are told the count is 0.
        UserPreferences.saveSysMsgUnreadCount(0);
        NotificationCenter.notifySystemMsgUnreadCount(0);
    }

    @Override
    public void deleteSystemMessage(long id) {
        MessageDao.deleteSystemMessage(id);
    }

    @Override
    public void clearSystemMessages() {
        MessageDao.clearSystemMessages();
    }

}
