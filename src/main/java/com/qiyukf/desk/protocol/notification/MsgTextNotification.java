/*
 * Carries a text notification identified by a message id, with an int type that no shown code
 * interprets.
 */
package com.qiyukf.desk.protocol.notification;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

/**
 * Besides the command value, the annotation sets offline to true. No behavior in this class
 * depends on it.
 */
@ServiceCommand(value = 136, offline = true)
public class MsgTextNotification extends CommandAttachment {

    @FieldAlias("msgId")
    private String msgId;

    @FieldAlias("text")
    private String text;

    @FieldAlias("type")
    private int type;

    public String getMsgId() {
        return this.msgId;
    }

    public String getText() {
        return text;
    }

    public int getType() {
        return this.type;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setType(int type) {
        this.type = type;
    }
    
}
