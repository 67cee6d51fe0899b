/*
 * Holds one session's content text with its session id and timestamp, and supplies a placeholder
 * string resource when the content is null or empty.
 */
package com.qiyukf.desk.protocol.notification;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.R;
import com.qiyukf.desk.protocol.CommandAttachment;

/**
 * 会话内容 11120
 */
@ServiceCommand(11120)
public class SessionContentNotification extends CommandAttachment {

    /**
     * 会话ID
     */
    @FieldAlias("sessionId")
    private String sessionId;

    /**
     * 消息内容
     */
    @FieldAlias("content")
    private String content;

    /**
     * 消息时间
     */
    @FieldAlias("timestamp")
    private long timestamp;

    @Override
    protected void afterParse(JSONObject root) {
        // org.json isNull is true for both a missing key and an explicit JSON null. Either case
        // forces content to null, whatever was assigned before.
        if (root != null && root.isNull("content")) {
            content = null;
        }
    }

    public String getContent() {
        return content;
    }

    @Override
    public String getContent(Context context) {
        // getContent() returns the raw value, null included; this variant substitutes the resource
        // for null or "".
        return TextUtils.isEmpty(content) ? context.getString(R.string.common_no_session_content) : content;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
