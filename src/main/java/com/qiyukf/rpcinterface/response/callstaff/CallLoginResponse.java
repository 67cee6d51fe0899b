/*
 * Holds a call login reply parsed by Gson: app credentials, an sdk code and a status code. A fixed
 * serialVersionUID is set for Java serialization.
 */
package com.qiyukf.rpcinterface.response.callstaff;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CallLoginResponse implements Serializable {

    public static final long serialVersionUID = 1L;

    @SerializedName("appId")
    private String appId;

    @SerializedName("appSecret")
    private String appSecret;

    @SerializedName("sdk")
    private int sdk;

    @SerializedName("status")
    private int status;

    public String getAppId() {
        return appId;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public int getSdk() {
        return sdk;
    }

    /**
     * Reports a raw status of 4 as 1 and passes any other value through, so 4 gives 1 and 2 gives
     * 2. The field itself keeps the raw value.
     */
    public int getStatus() {
        return status == 4 ? 1 : status;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setSdk(int sdk) {
        this.sdk = sdk;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
