package com.qiyukf.rpcinterface.response.qiyukfapi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FreeTimeEntry implements Serializable {
    public static final long serialVersionUID = 1L;

    @SerializedName("shutCoreFunc")
    private String shutCoreFunc;// true,false
    @SerializedName("showDeadLine")
    private String showDeadLine;// true,false
    @SerializedName("restDays")
    private String restDays;

    public String getRestDays() {
        return restDays;
    }

    /**
     * Exact, case-sensitive match: null, "TRUE" or any other text gives false.
     */
    public boolean isShowDeadLine() {
        return "true".equals(showDeadLine);
    }

    /**
     * Same rule as isShowDeadLine.
     */
    public boolean isShutCoreFunc() {
        return "true".equals(shutCoreFunc);
    }
}
