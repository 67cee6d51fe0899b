/*
 * Maps a permission payload into one public int per code, each bound by @JsonField to a JSON key
 * spelled exactly like the field, underscores and capitals included. The class has no accessors or
 * logic, so callers read and write the fields directly, and every field holds Java's default 0
 * until the mapping or a caller sets it.
 */
package app.model3;

import app.json.JsonBean;
import app.json.JsonField;

public class PermissionCodes implements JsonBean {
    /**
     * The annotation value, not the field name, sets the JSON key, so renaming a field keeps the
     * mapping but editing a value breaks it for that code.
     */
    @JsonField(value = "ADMIN_CALL")
    public int ADMIN_CALL;

    @JsonField(value = "ADMIN_COMPANY")
    public int ADMIN_COMPANY;

    @JsonField(value = "ADMIN_CUSTOMER")
    public int ADMIN_CUSTOMER;

    @JsonField(value = "ADMIN_DASHBOARD")
    public int ADMIN_DASHBOARD;

    @JsonField(value = "ADMIN_INDEX")
    public int ADMIN_INDEX;

    @JsonField(value = "ADMIN_INDEX_DATA_ALL")
    public int ADMIN_INDEX_DATA_ALL;

    @JsonField(value = "ADMIN_INDEX_DATA_GROUP")
    public int ADMIN_INDEX_DATA_GROUP;

    @JsonField(value = "ADMIN_KEFU")
    public int ADMIN_KEFU;

    @JsonField(value = "ADMIN_KEFU_WRITE")
    public int ADMIN_KEFU_WRITE;

    /**
     * Each field is independent: setting one code changes no other, even where names share a
     * prefix.
     */
    @JsonField(value = "ADMIN_OSM")
    public int ADMIN_OSM;

    @JsonField(value = "ADMIN_QUALITY")
    public int ADMIN_QUALITY;

    @JsonField(value = "ADMIN_REPORT")
    public int ADMIN_REPORT;

    @JsonField(value = "ADMIN_REPORT_CUSTOMREPORT")
    public int ADMIN_REPORT_CUSTOMREPORT;

    @JsonField(value = "ADMIN_REPORT_DATA_GROUP")
    public int ADMIN_REPORT_DATA_GROUP;

    @JsonField(value = "ADMIN_REPORT_ROBOT")
    public int ADMIN_REPORT_ROBOT;

    @JsonField(value = "ADMIN_REPORT_WORKSHEET")
    public int ADMIN_REPORT_WORKSHEET;

    @JsonField(value = "ADMIN_ROBOT")
    public int ADMIN_ROBOT;

    @JsonField(value = "ADMIN_SETTING")
    public int ADMIN_SETTING;

    @JsonField(value = "ADMIN_SMS_SEND")
    public int ADMIN_SMS_SEND;

    /**
     * Keys outside the ADMIN_ group follow the same rule; every field is a plain int with no range
     * check.
     */
    @JsonField(value = "CALL_OUT_TASK")
    public int CALL_OUT_TASK;

    @JsonField(value = "CHAT_KEFU_CHAT_CALLBACK")
    public int CHAT_KEFU_CHAT_CALLBACK;

    @JsonField(value = "CHAT_KEFU_VIDEO")
    public int CHAT_KEFU_VIDEO;

    @JsonField(value = "CUSTOMER_FULLNUMBER_SHOW")
    public int CUSTOMER_FULLNUMBER_SHOW;

    @JsonField(value = "KEFU_CALL")
    public int KEFU_CALL;

    @JsonField(value = "KEFU_CALL_OUT")
    public int KEFU_CALL_OUT;

    @JsonField(value = "KEFU_CHAT")
    public int KEFU_CHAT;

    @JsonField(value = "KEFU_LEAVE")
    public int KEFU_LEAVE;

    @JsonField(value = "KEFU_LEAVE_ALL")
    public int KEFU_LEAVE_ALL;

    @JsonField(value = "KEFU_LEAVE_GROUP")
    public int KEFU_LEAVE_GROUP;

    @JsonField(value = "KEFU_MONITOR")
    public int KEFU_MONITOR;

    @JsonField(value = "KEFU_QUALITY")
    public int KEFU_QUALITY;

    @JsonField(value = "KEFU_SETTING")
    public int KEFU_SETTING;

    @JsonField(value = "MAILBOX_SEND")
    public int MAILBOX_SEND;

    /**
     * The SESSION_ fields are separate keys; reading SESSION tells nothing about SESSION_ALL or
     * the others.
     */
    @JsonField(value = "SESSION")
    public int SESSION;

    @JsonField(value = "SESSION_ALERT")
    public int SESSION_ALERT;

    @JsonField(value = "SESSION_ALL")
    public int SESSION_ALL;

    @JsonField(value = "SESSION_GROUP")
    public int SESSION_GROUP;

    @JsonField(value = "SESSION_INDIVIDUAL")
    public int SESSION_INDIVIDUAL;

    @JsonField(value = "SESSION_ROBOT")
    public int SESSION_ROBOT;

    @JsonField(value = "SESSION_SAT")
    public int SESSION_SAT;

    @JsonField(value = "SMS_SEND")
    public int SMS_SEND;

    @JsonField(value = "WORKSHEET")
    public int WORKSHEET;

    @JsonField(value = "WORKSHEET_ALL_SESSION")
    public int WORKSHEET_ALL_SESSION;

    @JsonField(value = "WORKSHEET_CREATE")
    public int WORKSHEET_CREATE;

    @JsonField(value = "WORKSHEET_FINISH")
    public int WORKSHEET_FINISH;

    @JsonField(value = "WORKSHEET_OPERATE_ALL")
    public int WORKSHEET_OPERATE_ALL;

    @JsonField(value = "WORKSHEET_REOPEN")
    public int WORKSHEET_REOPEN;

    @JsonField(value = "WORKSHEET_SEARCH")
    public int WORKSHEET_SEARCH;

    @JsonField(value = "WORKSHEET_THIRD_SYSTEM")
    public int WORKSHEET_THIRD_SYSTEM;

    @JsonField(value = "WORKSHEET_TRANSFER")
    public int WORKSHEET_TRANSFER;
}
