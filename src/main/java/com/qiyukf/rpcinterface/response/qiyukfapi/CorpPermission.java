/*
 * Holds per-feature permission flags for a corp as plain int fields. Each field is filled from the
 * JSON key of the same name, named by both Gson's @SerializedName and JsonField.
 * FreeTimeAndPermissionEntry carries an instance under its "corpPermission" key.
 */
package com.qiyukf.rpcinterface.response.qiyukfapi;

import com.google.gson.annotations.SerializedName;

import app.json.JsonBean;
import app.json.JsonField;

public class CorpPermission implements JsonBean {
    public static final long serialVersionUID = 1L;

    /**
     * The key strings must match the payload's keys exactly, including spellings such as
     * USERCENTER_SRAFF_SIDE; a key missing from the payload leaves its field at 0.
     */
    @SerializedName("SESSION_MARK_MESSAGE_READ")
    @JsonField("SESSION_MARK_MESSAGE_READ")
    public int SESSION_MARK_MESSAGE_READ;
    @SerializedName("START_OFFLINE_SESSION")
    @JsonField("START_OFFLINE_SESSION")
    public int START_OFFLINE_SESSION;
    @SerializedName("KNOWLEDGE_STATISTICS")
    @JsonField("KNOWLEDGE_STATISTICS")
    public int KNOWLEDGE_STATISTICS;
    @SerializedName("BACKCALL")
    @JsonField("BACKCALL")
    public int BACKCALL;
    @SerializedName("CHAT_TRANSLATE")
    @JsonField("CHAT_TRANSLATE")
    public int CHAT_TRANSLATE;
    @SerializedName("USERCENTER_SRAFF_SIDE")
    @JsonField("USERCENTER_SRAFF_SIDE")
    public int USERCENTER_SRAFF_SIDE;
    @SerializedName("OCR_FUNCTION")
    @JsonField("OCR_FUNCTION")
    public int OCR_FUNCTION;
    @SerializedName("VISITOR_TAGS")
    @JsonField("VISITOR_TAGS")
    public int VISITOR_TAGS;
    @SerializedName("OUTCALL_TASK")
    @JsonField("OUTCALL_TASK")
    public int OUTCALL_TASK;

}
