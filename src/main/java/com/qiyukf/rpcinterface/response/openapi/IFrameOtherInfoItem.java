package com.qiyukf.rpcinterface.response.openapi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One labelled value that a corp's own system returns for a visitor.
 */
public class IFrameOtherInfoItem implements Serializable {

    @SerializedName("label")
    private String label;
    @SerializedName("value")
    private Object value;

    public String getLabel() {
        return label;
    }

    public Object getValue() {
        return value;
    }
}
