/*
 * Base for notifications that must report the numeric id of their session.
 */
package com.qiyukf.desk.protocol.notification;

import com.qiyukf.desk.protocol.CommandAttachment;

public abstract class SessionNotification extends CommandAttachment {

    public abstract long getSessionId();

}
