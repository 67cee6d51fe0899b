package com.qiyukf.rpcinterface.response.sessioncommon;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A visitor tag with its colour.
 */
public class UserTagsBean implements Serializable {

    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;
    @SerializedName("color")
    private String color;

    public String getName() {
        return name;
    }

    public String getColor() {
        return color;
    }
}
