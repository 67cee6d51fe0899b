/*
 * Models a robot list as parsed by Gson. The outer object holds a current id and a list of
 * RobotListData entries, and each entry has a label, an int type, a long value and three flags.
 * Unlike RobotListModel, every field is private behind getters and setters, and nothing here
 * filters or checks the entries.
 */
package com.qiyukf.rpcinterface.response.admin;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class RobotList implements Serializable {

    /**
     * A long, like each entry's value, but the code does not check that it matches any entry in
     * list.
     */
    @SerializedName("current")
    private long current;

    /**
     * Gson leaves this null when the key is absent, so callers that iterate getList must handle
     * null.
     */
    @SerializedName("list")
    private List<RobotListData> list;

    public long getCurrent() {
        return current;
    }

    public List<RobotListData> getList() {
        return list;
    }


    public void setCurrent(long current) {
        this.current = current;
    }

    public void setList(List<RobotListData> list) {
        this.list = list;
    }

    /**
     * Uses the same keys as RobotItem plus creating, kept in private fields. Gson sets these
     * fields by reflection, so parsing does not need the setters.
     */
    public static class RobotListData implements Serializable {
        @SerializedName("creating")
        private boolean creating;

        @SerializedName("enable")
        private boolean enable;

        @SerializedName("hasData")
        private boolean hasData;

        @SerializedName("label")
        private String label;

        @SerializedName("type")
        private int type;

        @SerializedName("value")
        private long value;

        public String getLabel() {
            return label;
        }

        public int getType() {
            return type;
        }

        public long getValue() {
            return value;
        }

        public boolean isCreating() {
            return creating;
        }

        public boolean isEnable() {
            return enable;
        }

        public boolean isHasData() {
            return hasData;
        }

        public void setCreating(boolean creating) {
            this.creating = creating;
        }

        public void setEnable(boolean enable) {
            this.enable = enable;
        }

        public void setHasData(boolean hasData) {
            this.hasData = hasData;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setValue(long value) {
            this.value = value;
        }
    }
}
