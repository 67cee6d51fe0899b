/*
 * Represents a merged-message card under command 123. It holds the source message and session ids,
 * a title, preview lines and a type string. It is parsed like other command attachments and can
 * serialize itself back through toJson, where type falls back to "merge" when it is empty. It
 * counts toward unread totals and shows a fixed localized summary instead of its preview.
 */
package com.qiyukf.desk.protocol.notification;

import android.content.Context;
import android.text.TextUtils;

import annotation.FieldAlias;
import annotation.ServiceCommand;

import com.qiyukf.desk.R;
import com.qiyukf.desk.protocol.CommandAttachment;

import java.util.ArrayList;
import java.util.List;

import com.qiyukf.common.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

@ServiceCommand(123)
public class MergeMessageNotification extends CommandAttachment {
    @FieldAlias("messageid")
    private long messageId;
    @FieldAlias("preview")
    private List<String> preview = new ArrayList<>();
    @FieldAlias("sessionid")
    private long sessionId;
    @FieldAlias("title")
    private String title;
    @FieldAlias("type")
    private String type = "merge";

    /**
     * An incoming null or empty type is reset to "merge", so after parsing getType returns a
     * non-empty value.
     */
    @Override
    protected void afterParse(JSONObject json) {
        if (TextUtils.isEmpty(this.type)) {
            this.type = "merge";
        }
    }

    @Override
    public boolean countToUnread() {
        return true;
    }

    @Override
    public String getContent(Context context) {
        return context.getString(R.string.im_merge_message_content);
    }

    public long getMessageId() {
        return this.messageId;
    }

    public List<String> getPreview() {
        return this.preview;
    }

    public long getSessionId() {
        return this.sessionId;
    }

    public String getTitle() {
        return this.title;
    }

    public String getType() {
        return this.type;
    }

    public void setMessageId(long messageId) {
        this.messageId = messageId;
    }

    /**
     * Null becomes an empty list, so the loop in toJson can iterate without a null check.
     */
    public void setPreview(List<String> preview) {
        if (preview == null) {
            preview = new ArrayList<>();
        }
        this.preview = preview;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * Builds the payload by hand. title is written only when it is non-null, and null preview
     * entries are dropped. preview is always emitted, as [] when the list is empty. The send flag
     * is not read here.
     */
    @Override
    public String toJson(boolean send) {
        JSONObject json = new JSONObject();
        JsonUtils.putInt(json, "cmd", getCmdId());
        JsonUtils.putLong(json, "messageid", this.messageId);
        JsonUtils.putLong(json, "sessionid", this.sessionId);
        JsonUtils.putString(json, "type", TextUtils.isEmpty(this.type) ? "merge" : this.type);
        if (this.title != null) {
            JsonUtils.putString(json, "title", this.title);
        }
        JSONArray array = new JSONArray();
        for (String item : this.preview) {
            if (item != null) {
                JsonUtils.addToArray(array, item);
            }
        }
        JsonUtils.putArray(json, "preview", array);
        return json.toString();
    }
}
