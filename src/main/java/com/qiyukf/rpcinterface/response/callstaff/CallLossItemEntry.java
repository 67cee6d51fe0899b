/*
 * Represents one call record parsed by Gson, with ids, a creation time, routing strings, int type
 * and level codes, and staff and user names. SerializedName binds snake-case JSON keys such as
 * ipcc_from and user_name to camelCase fields. A field can therefore be renamed freely, but each
 * annotation string must match the server key. Every accessor passes the stored value through
 * unchanged.
 */
package com.qiyukf.rpcinterface.response.callstaff;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CallLossItemEntry implements Serializable {

    /**
     * Fixed so that Java deserialization does not rely on a computed UID, which changes whenever
     * members change.
     */
    public static final long serialVersionUID = 1L;

    /**
     * Kept as a long with no unit conversion; callers format it themselves.
     */
    @SerializedName("createtime")
    private long createtime;

    /**
     * A raw int code with no constants defined for it in this class, and any value is accepted;
     * relatedSessionType below is handled the same way.
     */
    @SerializedName("failedCallCoverType")
    private int failedCallCoverType;

    @SerializedName("id")
    private long id;

    @SerializedName("ipcc_from")
    private String ipccFrom;

    @SerializedName("ipcc_ivr")
    private String ipccIvr;

    /**
     * Kept as a String rather than an int code, so comparisons with it must use string equality.
     */
    @SerializedName("ipcc_status")
    private String ipccStatus;

    @SerializedName("ipcc_to")
    private String ipccTo;

    @SerializedName("relatedSessionType")
    private int relatedSessionType;

    @SerializedName("staff_name")
    private String staffName;

    /**
     * A long like the record id above; if either key is missing, Gson leaves that field at 0.
     */
    @SerializedName("user_id")
    private long userId;

    @SerializedName("user_name")
    private String userName;

    @SerializedName("vip_level")
    private int vipLevel;

    public long getCreatetime() {
        return createtime;
    }

    public int getFailedCallCoverType() {
        return failedCallCoverType;
    }

    public long getId() {
        return id;
    }

    public String getIpccFrom() {
        return ipccFrom;
    }

    public String getIpccIvr() {
        return ipccIvr;
    }

    public String getIpccStatus() {
        return ipccStatus;
    }

    public String getIpccTo() {
        return ipccTo;
    }

    public int getRelatedSessionType() {
        return relatedSessionType;
    }

    public String getStaffName() {
        return staffName;
    }

    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public int getVipLevel() {
        return vipLevel;
    }

    public void setCreatetime(long createtime) {
        this.createtime = createtime;
    }

    public void setFailedCallCoverType(int failedCallCoverType) {
        this.failedCallCoverType = failedCallCoverType;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIpccFrom(String ipccFrom) {
        this.ipccFrom = ipccFrom;
    }

    public void setIpccIvr(String ipccIvr) {
        this.ipccIvr = ipccIvr;
    }

    public void setIpccStatus(String ipccStatus) {
        this.ipccStatus = ipccStatus;
    }

    public void setIpccTo(String ipccTo) {
        this.ipccTo = ipccTo;
    }

    public void setRelatedSessionType(int relatedSessionType) {
        this.relatedSessionType = relatedSessionType;
    }

    public void setStaffName(String staffName) {
        this.staffName = staffName;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setVipLevel(int vipLevel) {
        this.vipLevel = vipLevel;
    }
}
