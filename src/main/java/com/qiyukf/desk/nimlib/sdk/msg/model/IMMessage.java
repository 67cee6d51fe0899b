/*
 * Serializable message contract. It covers sender and visitor details, session type, id and time,
 * direction, content, extension data, and the message type with its attachment. Mutable parts come
 * in setter and getter pairs: direction, content, time, sender account, ext, the attachment with
 * its transfer status, and the message status. isTheSame compares the message with another, and
 * attachUnicornSession binds a ChatSession to it.
 */
package com.qiyukf.desk.nimlib.sdk.msg.model;

import app.model3.ChatSession;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.MsgAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.constant.AttachStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

import org.json.JSONObject;

public interface IMMessage extends Serializable {
    void attachUnicornSession(ChatSession uniconSession);
    String getForeignId();

    String getUuid();

    String getFromAccount();

    boolean getFriendFlag();

    String getNimId();

    void setFromAccount(String from);

    String getExternalUserName();

    String getVisitorName();

    String getVisitorNickName();

    long getVisitorId();

    SessionTypeEnum getSessionType();

    MsgDirectionEnum getDirect();

    long getSessionTime();

    long getSessionId();

    int getEscrow();

    void setDirect(MsgDirectionEnum direction);

    int visitorVipLevel();

    String getExt();


    String getContent();

    void setContent(String content);

    void setTime(long time);

    MsgTypeEnum getMsgType();

    MsgAttachment getAttachment();

    void setAttachment(MsgAttachment attachment);

    /**
     * Pairs with getAttachStatus. The value is one of the AttachStatusEnum transfer states.
     */
    void setAttachStatus(AttachStatusEnum attachStatusEnum);

    MsgStatusEnum getStatus();

    /**
     * Pairs with getStatus. Together with setAttachStatus, this is how message and attachment
     * state change after the message is created.
     */
    void setStatus(MsgStatusEnum msgStatusEnum);

    void setExt(String ext);

    boolean isTheSame(IMMessage imMessage);

    long getTime();

    AttachStatusEnum getAttachStatus();

    JSONObject getExtension();
}
