/*
 * Describes a task card notification, with the card body as a JSONObject, a session id, a task
 * type and an int flag. It always counts toward unread. Its summary text is a fixed string
 * resource, not anything taken from cardMsg.
 */
package com.qiyukf.desk.protocol.notification;

import android.content.Context;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.R;
import com.qiyukf.desk.protocol.CommandAttachment;

import org.json.JSONObject;

@ServiceCommand(126)
public final class TaskCardNotification extends CommandAttachment {

    /**
     * Held as a parsed JSONObject rather than as text, and handed out by reference through
     * getCardMsg.
     */
    @FieldAlias("cardMsg")
    private JSONObject cardMsg;

    /**
     * No shown accessor reads it, so it is available only inside this class.
     */
    @FieldAlias("sendProToRobot")
    private int sendProToRobot;

    @FieldAlias("sessionId")
    private long sessionId;

    @FieldAlias("taskType")
    private String taskType;

    @Override
    public boolean countToUnread() {
        return true;
    }

    /**
     * Returns the same JSONObject instance. Edits made by the caller change this notification's
     * card data.
     */
    public JSONObject getCardMsg() {
        return this.cardMsg;
    }

    /**
     * Ignores every field. Each task card summarizes to the same localized string, resolved
     * through the given context.
     */
    @Override
    public String getContent(Context context) {
        return context.getString(R.string.im_task_card_content);
    }

    public long getSessionId() {
        return this.sessionId;
    }

    public String getTaskType() {
        return this.taskType;
    }
}
