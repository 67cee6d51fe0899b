/*
 * Session notification for service command 7 that reads its session id from the "sessionid" key
 * and always shows the same session status hint string.
 */
package com.qiyukf.desk.protocol.notification;

import android.content.Context;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.R;

/**
 * 会话状态提示
 */
@ServiceCommand(7)
public class SessionStatusHintNotification extends SessionNotification {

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

}
