/*
 * Holds one type and value pair parsed by Gson: the type and typeName strings and the long value
 * come from the JSON keys of the same names, and the getters and setters read and write them
 * without any check or conversion.
 */
package com.qiyukf.rpcinterface.response.admin;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RobotInfo implements Serializable {

    @SerializedName("type")
    private String type;

    @SerializedName("typeName")
    private String typeName;

    @SerializedName("value")
    private long value;

    public String getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public long getValue() {
        return value;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public void setValue(long value) {
        this.value = value;
    }
}
