/*
 * Carries a numeric code plus a prompt title and message that Gson fills from the JSON keys of the
 * same names, with plain getters and setters that add no logic.
 */
package com.qiyukf.rpcinterface.response.qiyukfapi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class LogoutResponse implements Serializable {

    public static final long serialVersionUID = 1L;

    /**
     * promptMsg : string
     * promptTitle : string
     * code : 0
     */

    @SerializedName("code")
    private int code;
    @SerializedName("promptMsg")
    private String promptMsg;
    @SerializedName("promptTitle")
    private String promptTitle;

    /**
     * Returns 0 when the JSON has no code or a null code, so a missing code looks the same as a
     * code of 0.
     */
    public int getCode() {
        return this.code;
    }

    public String getPromptMsg() {
        return this.promptMsg;
    }

    public String getPromptTitle() {
        return this.promptTitle;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setPromptMsg(String promptMsg) {
        this.promptMsg = promptMsg;
    }

    public void setPromptTitle(String promptTitle) {
        this.promptTitle = promptTitle;
    }
}
