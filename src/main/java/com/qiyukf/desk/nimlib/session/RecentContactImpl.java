/*
 * Mutable RecentContact snapshot of a session's latest message, filled field by field by
 * MessageConverter and stored through MessageDao. The message type is kept as a raw int and turned
 * into an enum on every read. The attachment is parsed from its string form when that string is
 * set, so the type has to be assigned first. The two wait-timer flags are nullable and are left
 * out of Java serialization.
 */
package com.qiyukf.desk.nimlib.session;

import android.text.TextUtils;

import com.qiyukf.desk.nimlib.sdk.msg.attachment.MsgAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.qiyukf.desk.nimlib.sdk.msg.model.RecentContact;

public class RecentContactImpl implements RecentContact {

    private String attachStr;
    /**
     * Derived from attachStr by setAttachStr and not set directly.
     */
    private MsgAttachment attachment;

    private String content;
    private String fromAccount;
    /**
     * 1 means the latest message came from the user (any direction except Out), and 0 means it was
     * sent outward.
     */
    private int fromUser;

    private MsgStatusEnum msgStatus; private String recentMessageId; private long sessionId;
    private SessionTypeEnum sessionType; private long tag; private long time;
    private int typeOfMsg;

    private int unreadCount;
    private String userName;

    /**
     * Boxed so that null can mean "not set". Marked transient, so Java serialization skips them.
     */
    private transient Boolean waitTimerAutomatic;
    private transient Boolean waitTimerStaff;

    public String getAttachStr() {
        return attachStr;
    }

    @Override
    public MsgAttachment getAttachment() {
        return attachment;
    }

    @Override
    public String getContent() {
        return content;
    }

    @Override
    public String getFromAccount() {
        return fromAccount;
    }

    @Override
    public int getFromUser() {
        return this.fromUser;
    }

    @Override
    public MsgStatusEnum getMsgStatus() {
        return msgStatus;
    }

    @Override
    public MsgTypeEnum getMsgType() {
        // An int that no MsgTypeEnum value matches reads back as undef.
        return MessageConverter.getMsgTypeByValue(typeOfMsg);
    }

    @Override
    public String getRecentMessageId() {
        return recentMessageId;
    }

    @Override
    public long getSessionId() {
        return sessionId;
    }

    @Override
    public SessionTypeEnum getSessionType() {
        return sessionType;
    }

    @Override
    public long getTag() {
        return tag;
    }

    @Override
    public long getTime() {
        return time;
    }

    public int getTypeOfMsg() {
        return typeOfMsg;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    public Boolean getWaitTimerAutomatic() {
        return waitTimerAutomatic;
    }

    public Boolean getWaitTimerStaff() {
        return waitTimerStaff;
    }

    public void setAttachStr(String attachStr) {
        this.attachStr = attachStr;
        // An empty or null string keeps any previously parsed attachment. A non-empty one is
        // parsed with the current typeOfMsg, so setting the type afterwards does not re-parse it.
        if (!TextUtils.isEmpty(attachStr)) {
            attachment = MsgAttachmentCreator.getInstance().create(typeOfMsg, attachStr);
        }
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public void setFromUser(int fromUser) {
        this.fromUser = fromUser;
    }

    @Override
    public void setMsgStatus(MsgStatusEnum msgStatus) {
        this.msgStatus = msgStatus;
    }

    public void setRecentMessageId(String recentMessageId) {
        this.recentMessageId = recentMessageId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setSessionType(SessionTypeEnum sessionType) {
        this.sessionType = sessionType;
    }

    @Override
    public void setTag(long tag) {
        this.tag = tag;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTypeOfMsg(int typeOfMsg) {
        this.typeOfMsg = typeOfMsg;
    }

    /**
     * updateRecentContact passes the new delta plus the stored count here, not just the delta.
     */
    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setWaitTimerAutomatic(Boolean waitTimerAutomatic) {
        this.waitTimerAutomatic = waitTimerAutomatic;
    }

    public void setWaitTimerStaff(Boolean waitTimerStaff) {
        this.waitTimerStaff = waitTimerStaff;
    }
}
