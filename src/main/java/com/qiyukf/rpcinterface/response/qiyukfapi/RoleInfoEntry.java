/*
 * Pairs a module key string with an integer status that Gson reads from JSON.
 */
package com.qiyukf.rpcinterface.response.qiyukfapi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 工作台权限信息
 */

public class RoleInfoEntry implements Serializable {
    public static final long serialVersionUID = 1;

    @SerializedName("moduleKey")
    private String moduleKey;
    @SerializedName("status")
    private int status;

    public String getModuleKey() {
        return this.moduleKey;
    }

    /**
     * Stays 0 when the status key is absent or null.
     */
    public int getStatus() {
        return this.status;
    }

    public void setModuleKey(String moduleKey) {
        this.moduleKey = moduleKey;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
