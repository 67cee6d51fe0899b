package com.qiyukf.rpcinterface.response.qiyukfapi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One labelled value of a visitor's foreign (CRM) data.
 */
public class CrmCustomForeignResponse implements Serializable {

    @SerializedName("index")
    private int index;
    @SerializedName("key")
    private String key;
    @SerializedName("label")
    private String label;
    @SerializedName("value")
    private String value;
    @SerializedName("href")
    private String href;
    @SerializedName("hidden")
    private boolean hidden;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setHref(String href) {
        this.href = href;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
