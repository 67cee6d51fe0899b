package com.qiyukf.rpcinterface.response.sessioncommon;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Where the visitor came from: page title, app name and URL.
 */
public class ReferrerBean implements Serializable {

    @SerializedName("title")
    private String title;
    @SerializedName("appName")
    private String appName;
    @SerializedName("url")
    private String url;

    public String getTitle() {
        return title;
    }

    public String getAppName() {
        return appName;
    }

    public String getUrl() {
        return url;
    }
}
