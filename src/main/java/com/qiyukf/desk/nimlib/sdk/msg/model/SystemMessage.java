package com.qiyukf.desk.nimlib.sdk.msg.model;

import com.qiyukf.desk.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SystemMessageType;

import java.io.Serializable;

/**
 * 系统消息(好友、群申请等)
 */
public class SystemMessage implements Serializable {

    private long messageId;
    private String targetId;
    private String fromAccount;
    private SystemMessageType type;
    private long time;
    private SystemMessageStatus status;
    private String content;
    private String attach;

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getFromAccount() {
        return fromAccount;
    }

    public void setFromAccount(String fromAccount) {
        this.fromAccount = fromAccount;
    }

    public SystemMessageType getType() {
        return type;
    }

    public void setType(int type) {
        this.type = SystemMessageType.typeOfValue(type);
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public SystemMessageStatus getStatus() {
        return status;
    }

    public void setStatus(SystemMessageStatus status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAttach() {
        return attach;
    }

    public void setAttach(String attach) {
        this.attach = attach;
    }
}
