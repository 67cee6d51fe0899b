/*
 * Reports a status change for one sent message under command 44, identified by a session id and a
 * client message id. afterParse derives the uuid from that id. valid() requires both a
 * non-negative session id and a non-empty uuid.
 */
package com.qiyukf.desk.protocol.notification;

import android.text.TextUtils;

import annotation.FieldAlias;
import annotation.ServiceCommand;

import com.qiyukf.desk.protocol.CommandAttachment;

import org.json.JSONObject;

@ServiceCommand(44)
public class MessageStatusNotification extends CommandAttachment {
    public static final int STATUS_WARNING = 3;

    @FieldAlias("info")
    private String info;
    private boolean hasStatus;
    @FieldAlias("msgIdClient")
    private String msgIdClient;
    private String msgUuid;
    @FieldAlias("sessionId")
    private long sessionId;
    @FieldAlias("status")
    private int status;

    @Override
    protected void afterParse(JSONObject json) {
        // status is an int that defaults to 0, so this flag tells a missing or JSON-null status
        // apart from a real 0.
        this.hasStatus = json.has("status") && !json.isNull("status");
        // With no '#' (char 35), indexOf gives -1 and the whole id is kept; "a#b7" yields "b7". A
        // null id throws, the exception is swallowed, and msgUuid stays null, so valid() returns
        // false.
        try {
            // the uuid follows the '#' in the client message id
            this.msgUuid = this.msgIdClient.substring(this.msgIdClient.indexOf(35) + 1);
        } catch (Exception e) {
        }
    }

    public String getInfo() {
        return this.info;
    }

    public String getMsgIdClient() {
        return this.msgIdClient;
    }

    public String getMsgUuid() {
        return this.msgUuid;
    }

    public long getSessionId() {
        return this.sessionId;
    }

    public int getStatus() {
        return this.status;
    }

    public boolean hasStatus() {
        return this.hasStatus;
    }

    public boolean valid() {
        return this.sessionId >= 0 && !TextUtils.isEmpty(this.msgUuid);
    }
}
