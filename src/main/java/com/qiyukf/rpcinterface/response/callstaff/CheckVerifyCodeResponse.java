/*
 * Carries the server's answer to a verification-code check as three flags, read by Gson from keys
 * of the same names: limitReached, corpTimesMonthLimitReached and staffTimesDayLimitReached. Any
 * key absent from the JSON leaves its flag false.
 */
package com.qiyukf.rpcinterface.response.callstaff;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CheckVerifyCodeResponse implements Serializable {
    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after compatible
     * changes to the class.
     */
    public static final long serialVersionUID = 1;
    @SerializedName("corpTimesMonthLimitReached")
    private boolean corpTimesMonthLimitReached;
    @SerializedName("limitReached")
    private boolean limitReached;
    @SerializedName("staffTimesDayLimitReached")
    private boolean staffTimesDayLimitReached;

    public boolean isCorpTimesMonthLimitReached() {
        return corpTimesMonthLimitReached;
    }

    public boolean isLimitReached() {
        return limitReached;
    }

    public boolean isStaffTimesDayLimitReached() {
        return staffTimesDayLimitReached;
    }

    public void setCorpTimesMonthLimitReached(boolean reached) {
        corpTimesMonthLimitReached = reached;
    }

    public void setLimitReached(boolean reached) {
        limitReached = reached;
    }

    public void setStaffTimesDayLimitReached(boolean reached) {
        staffTimesDayLimitReached = reached;
    }
}
