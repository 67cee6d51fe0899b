/*
 * Completes a sent chat message once the server answers. On success the server time tag and
 * message id are read, and the time tag is saved as the roaming-message mark. When present, the
 * originating request's Transaction supplies the message as its first argument, gets the result
 * code and is replied through CallDispatcher. The message's status is then set to success or fail,
 * stored only on success, broadcast, and taken off the session tracker's pending set.
 */
package com.qiyukf.desk.nimlib.biz.handler.talk;

import com.qiyukf.desk.nimlib.biz.UserPreferences;
import com.qiyukf.desk.nimlib.biz.handler.UIResponseHandler;
import com.qiyukf.desk.nimlib.biz.request.Request;
import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.talk.TalkResponse;
import app.event.CallDispatcher;
import com.qiyukf.desk.nimlib.invocation.NotificationCenter;
import com.qiyukf.desk.nimlib.invocation.Transaction;
import com.qiyukf.desk.nimlib.push.packet.marshal.Property;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.session.KefuMessage;
import com.qiyukf.desk.nimlib.session.SessionTracker;
import com.qiyukf.desk.nimlib.session.MessageDao;

/**
 * 聊天信息回应
 */
public class TalkResponseHandler extends UIResponseHandler {

    @Override
    public void processResponse(Response response) {
        long tt = 0;
        long messageId = 0;

        TalkResponse talkResponse = (TalkResponse) response;
        Property msgInfo = talkResponse.getMsgInfo();
        if (response.isSuccess()) {
            tt = msgInfo.getLong(7);
            messageId = msgInfo.getLong(12);
            UserPreferences.saveRoamingMsgTimeTag(tt);
        }
        MsgStatusEnum status = response.isSuccess() ? MsgStatusEnum.success : MsgStatusEnum.fail;
        int stat = status.getValue();
        KefuMessage message = null;
        Request request = retrieveRequest(response);
        if (request != null && request.getAttachment() != null && request.getAttachment() instanceof Transaction) {
            Transaction transaction = (Transaction) request.getAttachment();
            message = (KefuMessage) transaction.getArgs()[0];
            transaction.setResult(response.getResCode());
            CallDispatcher.reply(transaction);
        }

        if (message != null) {
            // On failure tt and messageId stay 0, so the database rows are left alone and only the
            // in-memory status changes.
            if (status != MsgStatusEnum.fail) {
                message.setServerId(messageId);
                // Both the row keyed by local message id and the one keyed by UUID get the new
                // status and time tag.
                MessageDao.updateMessageStatus(message.getMessageId(), stat, tt, message.getSessionTime());
                MessageDao.updateMsgStatusByMessageId(message.getUuid(), stat, tt);
            }
            message.setStatus(status);
            NotificationCenter.notifyMsgStatus(message);
            SessionTracker.getInstance().removePending(message.getUuid());
        }
    }
}
