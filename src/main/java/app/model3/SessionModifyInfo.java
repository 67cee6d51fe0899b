/*
 * Describes one change to a session: modifyType selects which of the three constants applies, and
 * the other fields carry ids, text and a status value for it. Unlike the other beans here, none of
 * its fields has a @JsonField annotation; it is filled through setters.
 */
package app.model3;

import app.json.JsonBean;

public class SessionModifyInfo implements JsonBean {

    /**
     * 会话修饰信息
     */
    public static final int MODIFY_SESSION_REMARK = 0;
    /**
     * 会话备注信息
     */
    public static final int MODIFY_CALL_REMARK = 1;

    /**
     * 会话转接
     */
    public static final int MODIFY_TRANSFER_CORP = 2;

    /**
     * Starts at 0, MODIFY_SESSION_REMARK, so an instance whose type is never set reads as that
     * kind.
     */
    private int modifyType = MODIFY_SESSION_REMARK;

    public long getCallId() {
        return callId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public String getDecoration() {
        return decoration;
    }

    public String getDescription() {
        return description;
    }

    public int getModifyType() {
        return modifyType;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setCallId(long callId) {
        this.callId = callId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setDecoration(String decoration) {
        this.decoration = decoration;
    }

    public void setDescription(String descrption) {
        this.description = descrption;
    }

    public void setModifyType(int modifyType) {
        this.modifyType = modifyType;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    private long sessionId;

    private long categoryId;
    private String description;

    private String decoration;

    private long callId;

    /**
     * Defaults to 0 and is set separately from modifyType.
     */
    private int statusValue;

    public int getStatusValue() {
        return statusValue;
    }

    public void setStatusValue(int statusValue) {
        this.statusValue = statusValue;
    }
}
