package com.qiyukf.rpcinterface.response.sessioncommon;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A custom field of a leave-message form: type 3 and 6 hold attachments, required 1 means it must be filled.
 */
public class CustomFieldBean implements Serializable {

    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;
    @SerializedName("value")
    private String value;
    @SerializedName("type")
    private int type;
    @SerializedName("required")
    private int required;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public int getType() {
        return type;
    }

    public int getRequired() {
        return required;
    }
}
