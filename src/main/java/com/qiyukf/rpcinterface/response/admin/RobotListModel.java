/*
 * Parses the robot list into public fields and offers a filter that keeps only enabled robots of
 * the online type, in their received order.
 */
package com.qiyukf.rpcinterface.response.admin;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 机器人列表class
 */
public class RobotListModel implements Serializable {

    @SerializedName("current")
    public long current;

    @SerializedName("list")
    public List<RobotItem> list;

    public ArrayList<RobotItem> filterRobotList() {
        ArrayList<RobotItem> arr = new ArrayList<>();
        // list must be non-null here, because the loop reads it directly; an empty list yields an
        // empty result.
        for (RobotItem robotItem : list) {
            if (!robotItem.enable || (robotItem.type != RobotItem.ROBOT_TYPE_ONLINE)) continue;
            arr.add(robotItem);
        }
        return arr;
    }
}
