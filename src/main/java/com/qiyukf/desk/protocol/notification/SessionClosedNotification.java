/*
 * Signals under command 18 that a session was closed. It exposes the closed session id from the
 * sessionid key and a fixed localized summary string for display.
 */
package com.qiyukf.desk.protocol.notification;

import android.content.Context;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.R;

@ServiceCommand(18)
public class SessionClosedNotification extends SessionNotification {
    @FieldAlias("sessionid")
    private long sessionId;

    @Override
    public String getContent(Context context) {
        return context.getString(R.string.im_session_closed_content);
    }

    @Override
    public long getSessionId() {
        return this.sessionId;
    }
}
