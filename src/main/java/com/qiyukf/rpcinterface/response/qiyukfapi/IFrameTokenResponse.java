package com.qiyukf.rpcinterface.response.qiyukfapi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The app id, token (or secret) and visitor that an embedded page is opened with; also the body of its request.
 */
public class IFrameTokenResponse implements Serializable {

    @SerializedName("appid")
    private String appid;
    @SerializedName("token")
    private String token;
    @SerializedName("secret")
    private String secret;
    @SerializedName("userId")
    private String userId;

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSecret() {
        return secret;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
