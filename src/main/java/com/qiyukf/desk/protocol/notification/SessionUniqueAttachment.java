/*
 * Base for notifications that expose the session id they belong to.
 */
package com.qiyukf.desk.protocol.notification;

public abstract class SessionUniqueAttachment extends YsfAttachmentBase {
    public abstract long getSessionId();
}
