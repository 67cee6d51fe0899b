/*
 * Session notification for service command 6 that reads the session id from "sessionid". It shows
 * the same status hint string as command 7, and it also lets the id be set.
 */
package com.qiyukf.desk.protocol.notification;

import android.content.Context;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.R;

/**
 * 会话状态通知
 */
@ServiceCommand(6)
public class SessionStatusNotification extends SessionNotification {

    @FieldAlias("sessionid")
    private long sessionId;

    @Override
    public String getContent(Context context) {
        return context.getString(R.string.ysf_service_session_status_hint);
    }

    @Override
    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }
}
