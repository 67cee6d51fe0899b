/*
 * Reports the end of a session through int fields for mode, reason, session id and two status
 * values. getReasonStr turns the reason code into a fixed Chinese label for display.
 */
package com.qiyukf.desk.protocol.notification;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

@ServiceCommand(131)
public class SessionCloseNotification extends CommandAttachment {

    @FieldAlias("mode")
    private int mode;

    @FieldAlias("reason")
    private int reason;

    /**
     * An int here, while SessionStartNotification holds its session id as a String. Matching the
     * two requires converting one of them.
     */
    @FieldAlias("sessionid")
    private int sessionid;

    @FieldAlias("settedStatus")
    private int settedStatus;

    @FieldAlias("staffstatus")
    private int staffstatus;

    public int getMode() {
        return this.mode;
    }

    public int getReason() {
        return this.reason;
    }

    /**
     * Reason 1 yields the invalid-number label and 2 the user-busy label. Every other value falls
     * through to the normal-end label, including 0, negatives and unknown codes. For example,
     * reason 7 shows as a normal end.
     */
    public String getReasonStr() {
        if (this.reason == 1) {
            return "无效号码";
        } else if (this.reason == 2) {
            return "用户占线中";
        } else {
            return "正常结束";
        }
    }

    public int getSessionid() {
        return this.sessionid;
    }

    public int getSettedStatus() {
        return this.settedStatus;
    }

    public int getStaffstatus() {
        return this.staffstatus;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setSessionid(int sessionid) {
        this.sessionid = sessionid;
    }

    public void setSettedStatus(int settedStatus) {
        this.settedStatus = settedStatus;
    }

    public void setStaffstatus(int staffstatus) {
        this.staffstatus = staffstatus;
    }
}
