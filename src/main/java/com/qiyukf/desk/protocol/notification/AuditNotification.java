/*
 * Holds the result of a message audit and turns it into display text. The audited message is found
 * through msgIdClient, whose part after '#' is its uuid. valid() accepts the notification only
 * when that uuid is non-empty. getContent(Context) unwraps a JSON-encoded payload when type is 1
 * and returns content unchanged otherwise.
 */
package com.qiyukf.desk.protocol.notification;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.common.util.JsonUtils;
import app.util2.ImageUrlUtil;
import com.qiyukf.desk.protocol.CommandAttachment;

/**
 * 消息审核 43
 */
@ServiceCommand(0x2B)
public class AuditNotification extends CommandAttachment {

    @FieldAlias("type")
    private int type;

    @FieldAlias("auditResult")
    private int auditResult;

    @FieldAlias("content")
    private String content;

    @FieldAlias("trashWords")
    private transient JSONArray trashWords;

    @FieldAlias("msgIdClient")
    private String msgIdClient;

    /**
     * The audited message's uuid: what follows '#' in msgIdClient, as in MessageStatusNotification.
     */
    public String getMsgUuid() {
        // indexOf returns -1 when there is no '#', so substring(0) yields the whole id: "abc#42"
        // gives "42", "42" gives "42", and "abc#" gives an empty string.
        return msgIdClient == null ? null : msgIdClient.substring(msgIdClient.indexOf('#') + 1);
    }

    public boolean valid() {
        // A null msgIdClient, or one ending in '#', makes this false.
        return !TextUtils.isEmpty(getMsgUuid());
    }

    public int getAuditResult() {
        return auditResult;
    }

    public JSONArray getTrashWords() {
        return trashWords;
    }

    public int getType() {
        return type;
    }

    public void setAuditResult(int auditResult) {
        this.auditResult = auditResult;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTrashWords(JSONArray trashWords) {
        this.trashWords = trashWords;
    }

    public void setType(int type) {
        this.type = type;
    }

    @Override
    public String getContent(Context context) {
        // For type 1, content holds a JSON object whose own content key carries the text. A
        // missing or empty text becomes "" before conversion, and newlines become spaces so the
        // result stays on one line.
        if (type == 1) {
            JSONObject root = JsonUtils.parseObject(content);
            String text = JsonUtils.getString(root, "content");
            return ImageUrlUtil.toDisplayText(TextUtils.isEmpty(text) ? "" : text).replace("\n", " ");
        } else {
            return content;
        }

    }

    public String getContent() {
        return content;
    }

}
