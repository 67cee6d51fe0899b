/*
 * Summarises one worksheet from a user's worksheet list as Gson reads it, and turns the numeric
 * workSheetStatus into a Chinese status label for display. Apart from that label, every member is
 * a plain accessor. The fixed serialVersionUID keeps Java-serialized instances readable across
 * compatible field changes.
 */
package com.qiyukf.rpcinterface.response.worksheet;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserWorkSheetItem implements Serializable{

    /**
     * Fixed at 1 so Java serialization does not derive a UID from the class shape: adding or
     * removing fields stays compatible, while changing a field's type does not.
     */
    public static final long serialVersionUID = 1L;

    @SerializedName("fromType")
    private int fromType;
    /**
     * id and workSheetId come from separate JSON keys and are never reconciled here.
     */
    @SerializedName("id")
    private long id;
    @SerializedName("interaction")
    private int interaction;
    @SerializedName("sessionType")
    private int sessionType;
    @SerializedName("staffId")
    private int staffId;
    /**
     * Stored as a long and returned unchanged; no unit conversion or formatting happens here.
     */
    @SerializedName("startTime")
    private long startTime;
    @SerializedName("workSheetContent")
    private String workSheetContent;
    @SerializedName("workSheetDealGroup")
    private String workSheetDealGroup;
    @SerializedName("workSheetDealer")
    private String workSheetDealer;
    @SerializedName("workSheetId")
    private long workSheetId;
    @SerializedName("workSheetStatus")
    private int workSheetStatus;
    @SerializedName("workSheetTitle")
    private String workSheetTitle;

    /**
     * 获取工单状态描述
     */
    public String getActionStatusDesc() {
        // Only 50, 25, 10 and 5 get specific labels (suspended, rejected, in progress, not
        // accepted). Every other value falls to the finished label, including the 0 left when the
        // key is absent, so any unknown code also shows as finished.
        switch (workSheetStatus) {
            case 50:
                return "已挂起";
            case 25:
                return "已驳回";
            case 10:
                return "受理中";
            case 5:
                return "未受理";
            default:
                return "已完结";
        }
    }

    public int getFromType() {
        return fromType;
    }

    public long getId() {
        return id;
    }

    public int getInteraction() {
        return interaction;
    }

    public int getSessionType() {
        return sessionType;
    }

    public int getStaffId() {
        return staffId;
    }

    public long getStartTime() {
        return startTime;
    }

    public String getWorkSheetContent() {
        return workSheetContent;
    }

    public String getWorkSheetDealGroup() {
        return workSheetDealGroup;
    }

    public String getWorkSheetDealer() {
        return workSheetDealer;
    }

    public long getWorkSheetId() {
        return workSheetId;
    }

    public int getWorkSheetStatus() {
        return workSheetStatus;
    }

    public String getWorkSheetTitle() {
        return workSheetTitle;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInteraction(int interaction) {
        this.interaction = interaction;
    }

    public void setSessionType(int sessionType) {
        this.sessionType = sessionType;
    }

    public void setStaffId(int staffId) {
        this.staffId = staffId;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setWorkSheetContent(String workSheetContent) {
        this.workSheetContent = workSheetContent;
    }

    public void setWorkSheetDealGroup(String workSheetDealGroup) {
        this.workSheetDealGroup = workSheetDealGroup;
    }

    public void setWorkSheetDealer(String workSheetDealer) {
        this.workSheetDealer = workSheetDealer;
    }

    public void setWorkSheetId(long workSheetId) {
        this.workSheetId = workSheetId;
    }

    public void setWorkSheetStatus(int workSheetStatus) {
        this.workSheetStatus = workSheetStatus;
    }

    public void setWorkSheetTitle(String workSheetTitle) {
        this.workSheetTitle = workSheetTitle;
    }
}
