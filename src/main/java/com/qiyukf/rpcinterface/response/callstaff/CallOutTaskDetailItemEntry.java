/*
 * Represents one entry in a call-out task's detail list, parsed by Gson. An entry holds a guest
 * name and phone number, call count and result codes, remarks with a display flag, a staff name, a
 * status and a task id. Only getRemarks changes its value, turning null or empty into an empty
 * string. Every other getter returns its field as stored, so the other string getters may return
 * null.
 */
package com.qiyukf.rpcinterface.response.callstaff;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CallOutTaskDetailItemEntry implements Serializable {

    public static final long serialVersionUID = 1L;

    @SerializedName("callCount")
    private int callCount;

    /**
     * A raw int result code; nothing here defines its values.
     */
    @SerializedName("callResult")
    private int callResult;

    @SerializedName("guestName")
    private String guestName;

    @SerializedName("id")
    private long id;

    @SerializedName("phoneNumber")
    private String phoneNumber;

    @SerializedName("remarks")
    private String remarks;

    /**
     * Set independently of remarks, so it can be true while getRemarks returns an empty string.
     */
    @SerializedName("showRemark")
    private boolean showRemark;

    @SerializedName("staffName")
    private String staffName;

    @SerializedName("status")
    private int status;

    @SerializedName("taskId")
    private long taskId;

    public int getCallCount() {
        return callCount;
    }

    public int getCallResult() {
        return callResult;
    }

    public String getGuestName() {
        return guestName;
    }

    public long getId() {
        return id;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * TextUtils.isEmpty covers both null and "", so a missing remarks key gives "" instead of
     * null. setRemarks(null) still stores null, and this getter hides it.
     */
    public String getRemarks() {
        if (TextUtils.isEmpty(remarks)) {
            return "";
        }
        return remarks;
    }

    public String getStaffName() {
        return staffName;
    }

    public int getStatus() {
        return status;
    }

    public long getTaskId() {
        return taskId;
    }

    public boolean isShowRemark() {
        return showRemark;
    }

    public void setCallCount(int callCount) {
        this.callCount = callCount;
    }

    public void setCallResult(int callResult) {
        this.callResult = callResult;
    }

    public void setGuestName(String guestName) {
        this.guestName = guestName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setShowRemark(boolean showRemark) {
        this.showRemark = showRemark;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTaskId(long taskId) {
        this.taskId = taskId;
    }
}
