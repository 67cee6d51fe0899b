/*
 * Gson-mapped pair of an integer code and a title, with no behaviour of its own.
 */
package com.qiyukf.rpcinterface.response.knowledge;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RobotSourceModel implements Serializable {
    @SerializedName("code")
    public int code;
    @SerializedName("title")
    public String title;
}
