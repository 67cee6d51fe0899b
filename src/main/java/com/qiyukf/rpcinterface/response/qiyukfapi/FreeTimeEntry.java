/*
 * Carries free-time values as strings and turns two of them into booleans on read; restDays is
 * returned unparsed.
 */
package com.qiyukf.rpcinterface.response.qiyukfapi;

import com.google.gson.annotations.SerializedName;

import app.json.JsonBean;
import app.json.JsonField;

public class FreeTimeEntry implements JsonBean {
    public static final long serialVersionUID = 1L;

    @SerializedName("shutCoreFunc")
    @JsonField("shutCoreFunc")
    private String shutCoreFunc;// true,false
    @SerializedName("showDeadLine")
    @JsonField("showDeadLine")
    private String showDeadLine;// true,false
    @SerializedName("restDays")
    @JsonField("restDays")
    private String restDays;

    public String getRestDays() {
        return restDays;
    }

    /**
     * Only the exact lowercase string "true" yields true; "TRUE", "1", null or a missing key all
     * yield false. isShutCoreFunc follows the same rule.
     */
    public boolean isShowDeadLine() {
        return "true".equals(showDeadLine);
    }

    public boolean isShutCoreFunc() {
        return "true".equals(shutCoreFunc);
    }
}
