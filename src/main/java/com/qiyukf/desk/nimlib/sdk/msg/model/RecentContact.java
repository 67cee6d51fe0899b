/*
 * Serializable summary of a recent conversation. It holds the sender, session id and type, the
 * last message's id, content, type, status, time and attachment, and the unread count. The tag and
 * the message status are the only values it can change.
 */
package com.qiyukf.desk.nimlib.sdk.msg.model;

import com.qiyukf.desk.nimlib.sdk.msg.attachment.MsgAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

/**
 * 最近联系人会话结构
 */
public interface RecentContact extends Serializable {
    int getFromUser();
    String getFromAccount();

    String getUserName();

    String getRecentMessageId();

    long getSessionId();

    String getContent();

    MsgTypeEnum getMsgType();

    MsgStatusEnum getMsgStatus();

    SessionTypeEnum getSessionType();

    long getTime();

    MsgAttachment getAttachment();

    int getUnreadCount();

    /**
     * Tag is a free long value kept with the contact and changed through setTag.
     */
    long getTag();

    void setTag(long tag);

    void setMsgStatus(MsgStatusEnum status);
}
