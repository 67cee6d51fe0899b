/*
 * Describes one robot as parsed by Gson, in public fields that callers such as RobotListModel read
 * directly.
 */
package com.qiyukf.rpcinterface.response.admin;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 机器人实体类
 */

public class RobotItem implements Serializable {

    /**
     * 在线机器人
     */
    public static final int ROBOT_TYPE_ONLINE = 0;

    @SerializedName("enable")
    public boolean enable;

    @SerializedName("hasData")
    public boolean hasData;

    @SerializedName("label")
    public String label;

    /**
     * RobotListModel.filterRobotList keeps an item only when this equals ROBOT_TYPE_ONLINE, which
     * is 0.
     */
    @SerializedName("type")
    public int type;

    @SerializedName("value")
    public long value;

}
