/*
 * Carries only a session id under command 5, overrides getSessionId, and allows the id to be set
 * directly.
 */
package com.qiyukf.desk.protocol.notification;

import annotation.FieldAlias;
import annotation.ServiceCommand;

@ServiceCommand(5)
public class SessionIdNotification2 extends SessionNotification {
    @FieldAlias("sessionid")
    private long sessionId;

    @Override
    public long getSessionId() {
        return this.sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }
}
