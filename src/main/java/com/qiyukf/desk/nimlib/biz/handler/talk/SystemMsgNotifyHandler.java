package com.qiyukf.desk.nimlib.biz.handler.talk;

import com.qiyukf.desk.nimlib.biz.UICore;
import com.qiyukf.desk.nimlib.biz.UserPreferences;
import com.qiyukf.desk.nimlib.biz.handler.UIResponseHandler;
import com.qiyukf.desk.nimlib.biz.request.notify.BatchMarkReadRequest;
import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.notify.SyncSystemMessageResponse;
import com.qiyukf.desk.nimlib.biz.response.talk.SystemMsgNotify;
import com.qiyukf.desk.nimlib.biz.task.RetryPolicy;
import com.qiyukf.desk.nimlib.invocation.NotificationCenter;
import com.qiyukf.desk.nimlib.log.NimLog;
import com.qiyukf.desk.nimlib.push.packet.marshal.Property;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SystemMessageType;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.nimlib.sdk.msg.model.SystemMessage;
import com.qiyukf.desk.nimlib.session.MessageDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles both a single pushed system message and a batch sync; only the single push can raise the
 * unread count.
 */
public class SystemMsgNotifyHandler extends UIResponseHandler {

    @Override
    public void processResponse(Response response) {
        if (response.isSuccess()) {
            int unreadIncrement = 0;
            if (response instanceof SystemMsgNotify) {
                SystemMsgNotify notify = (SystemMsgNotify) response;
                Property property = notify.getMsg();
                unreadIncrement += process(property);
            } else if (response instanceof SyncSystemMessageResponse) {
                // A sync response is only acknowledged: ids above 0 from field 6 go back in one
                // mark-read request, and its messages are neither stored nor counted here.
                SyncSystemMessageResponse res = (SyncSystemMessageResponse) response;
                List<Property> propertyList = res.getMsgs();
                List<Long> idList = new ArrayList<Long>();
                for (Property property : propertyList) {
                    long id = property.getLong(6);
                    if (id > 0) {
                        idList.add(id);
                    }
                }
                // The request is sent even when idList is empty.
                markAsRead(response.getHeader().getServiceId(), idList);
            }
            // The stored count grows by the increment, e.g. stored 4 plus one new message saves
            // and broadcasts 5.
            if (unreadIncrement > 0) {
                int newUnread = unreadIncrement + UserPreferences.getSysMsgUnreadCount();
                UserPreferences.saveSysMsgUnreadCount(newUnread);
                NotificationCenter.notifySystemMsgUnreadCount(newUnread);
            }
        }
    }

    private int process(Property property) {
        int unreadIncrement = 0;
        int type = property.getInteger(1);
        // types 100, 101 and 102 are custom notifications
        if (type == 100 || type == 101 || type == 102) {
            onReceiveCustomSystemMsg(property);
        } else {
            // Unknown types are dropped; DeleteFriend is stored and broadcast but adds nothing to
            // the unread count.
            SystemMessageType sysMessageType = SystemMessageType.typeOfValue(type);
            if (sysMessageType != SystemMessageType.undefined) {
                onReceiveSystemMsg(property);
                unreadIncrement = sysMessageType == SystemMessageType.DeleteFriend ? 0 : 1;
            }
        }
        return unreadIncrement;
    }


    private void onReceiveCustomSystemMsg(Property property) {
        CustomNotification notification = new CustomNotification();
        notification.setTime(property.getLong(0));
        notification.setAttachStr(property.get(5));
        notification.setFromAccount(property.get(3));
        notification.setApnsText(property.get(8));
        // A positive field 6 clears the online-only flag; otherwise the CustomNotification default
        // stays.
        if (property.getLong(6) > 0) {
            notification.setSendToOnlineUserOnly(false);
        }
        int type = property.getInteger(1);
        // The session id is the sender (field 3) for 100 and 102, and field 2 for the team type
        // 101.
        if (type == 100) {
            notification.setSessionType(SessionTypeEnum.P2P);
            notification.setSessionId(property.get(3));
        } else if (type == 101) {
            notification.setSessionType(SessionTypeEnum.Team);
            notification.setSessionId(property.get(2));
        } else if (type == 102) {
            notification.setSessionType(SessionTypeEnum.Ysf);
            notification.setSessionId(property.get(3));
        }
        NotificationCenter.notifyCustomNotification(notification);
        NimLog.test("receive custom notification: " + property.get(5));
    }

    private void onReceiveSystemMsg(Property property) {
        SystemMessage message = new SystemMessage();
        message.setFromAccount(property.get(3));
        message.setTargetId(property.get(2));
        message.setType(property.getInteger(1));
        message.setTime(property.getLong(0));
        message.setContent(property.get(4));
        message.setAttach(property.get(5));
        // A new system message starts as init and is saved before listeners are told.
        message.setStatus(SystemMessageStatus.init);

        MessageDao.insertSystemMessage(message);
        NotificationCenter.notifyReceiveSystemMsg(message);
    }

    private void markAsRead(byte serviceId, List<Long> idList) {
        BatchMarkReadRequest request = new BatchMarkReadRequest();
        request.setSid(serviceId);
        request.setCid((byte) 3);
        request.setIdList(idList);
        UICore.sharedInstance().sendRequest(request, RetryPolicy.NULL);
    }
}
