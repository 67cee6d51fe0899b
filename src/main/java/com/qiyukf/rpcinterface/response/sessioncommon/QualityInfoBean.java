/*
 * Carries a session's quality-inspection result as Gson reads it (inspection time, ban flag,
 * status and total score), each exposed through a plain getter and setter with no checks.
 */
package com.qiyukf.rpcinterface.response.sessioncommon;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QualityInfoBean implements Serializable {

    /**
     * 质检时间
     */
    @SerializedName("inspectTime")
    private long inspectTime;
    /**
     * 是否拉黑
     */
    @SerializedName("isBan")
    private int isBan;
    /**
     * 质检状态
     */
    @SerializedName("status")
    private int status;
    /**
     * 总分
     */
    @SerializedName("totalScore")
    private double totalScore;


    public long getInspectTime() {
        return inspectTime;
    }

    /**
     * isBan is an int flag, not a boolean, and is returned exactly as received.
     */
    public int getIsBan() {
        return isBan;
    }

    public int getStatus() {
        return status;
    }

    /**
     * The score is a double, so a fractional total such as 87.5 survives parsing; an absent key
     * leaves 0.0.
     */
    public double getTotalScore() {
        return totalScore;
    }

    public void setInspectTime(long inspectTime) {
        this.inspectTime = inspectTime;
    }

    public void setIsBan(int isBan) {
        this.isBan = isBan;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTotalScore(double totalScore) {
        this.totalScore = totalScore;
    }
}
