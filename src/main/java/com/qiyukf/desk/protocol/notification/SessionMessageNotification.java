/*
 * Holds a message text for a session, keyed by a numeric session id, with its time.
 * getContent(Context) ignores the context and returns the message as it is, null included.
 */
package com.qiyukf.desk.protocol.notification;

import android.content.Context;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

/**
 * 会话消息 70
 */
@ServiceCommand(0x46)
public class SessionMessageNotification extends CommandAttachment {

    /**
     * 会话ID
     */
    @FieldAlias("sessionid")
    private long sessionId;

    /**
     * 消息内容
     */
    @FieldAlias("message")
    private String message;

    /**
     * 消息时间
     */
    @FieldAlias("timestamp")
    private long time;

    @Override
    public String getContent(Context context) {
        return message;
    }

    public String getMessage() {
        return message;
    }

    public long getSessionId() {
        return sessionId;
    }

    /**
     * Tagged with the key timestamp, though the field and accessors are named time.
     */
    public long getTime() {
        return time;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
