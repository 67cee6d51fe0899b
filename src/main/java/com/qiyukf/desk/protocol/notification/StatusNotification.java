/*
 * Carries the result of a staff status change: the status, its extension and a raw JSON string
 * describing the available status options. afterParse turns that string into a StatusItem tree
 * holding the pause flags and two option lists, one for normal states and one for suspend states.
 * getStatusItem() returns it, or null when no string was given. setStatusExtSet only replaces the
 * string and does not rebuild the tree.
 */
package com.qiyukf.desk.protocol.notification;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import app.json.JsonBean;
import com.qiyukf.common.util.JsonUtils;
import com.qiyukf.desk.protocol.CommandAttachment;

/**
 * 修改客服状态
 */
@ServiceCommand(0x0D)
public class StatusNotification extends CommandAttachment {

    /**
     * 请求结果
     */
    @FieldAlias("result")
    private int result;

    /**
     * 客服状态
     */
    @FieldAlias("status")
    private int status;

    /**
     * 客服状态扩展
     */
    @FieldAlias("statusExt")
    private int statusExt;

    /**
     * 客服状态扩展集合
     */
    @FieldAlias("statusExtSet")
    private String statusExtSet;

    /**
     * 客服状态扩展集合实体
     */
    private StatusItem statusItem;

    @Override
    protected void afterParse(JSONObject json) {
        // Without the raw string no StatusItem is built, so getStatusItem() stays null and callers
        // must check for it.
        if (statusExtSet == null) {
            return;
        }

        JSONObject object = JsonUtils.parseObject(statusExtSet);
        statusItem = new StatusItem();
        // isOpen is kept as a string while suspendOpen is read as an int, matching the StatusItem
        // field types.
        statusItem.setIsOpen(JsonUtils.getString(object, "isOpen"));
        statusItem.setSuspendOpen(JsonUtils.getInt(object, "suspendOpen"));

        // This local array shadows the field of the same name for the rest of the method. The
        // option list is nested as text, so it is read with getString and parsed again. When that
        // yields no array, the list stays null rather than empty.
        JSONArray statusExtSet = JsonUtils.parseArray(JsonUtils.getString(object, "statusExtSet"));
        if (statusExtSet != null) {
            List<StatusItem.StatusOption> list = new ArrayList<>();
            // Options keep the array's order. For an element {"index":2,"name":"Busy"}, the option
            // gets index 2 and name Busy.
            for (int i = 0; i < statusExtSet.length(); i++) {
                JSONObject option = JsonUtils.getObject(statusExtSet, i);
                StatusItem.StatusOption item = new StatusItem.StatusOption();
                item.setIndex(JsonUtils.getInt(option, "index"));
                item.setName(JsonUtils.getString(option, "name"));
                list.add(item);
            }

            statusItem.setStatusExtSet(list);
        }

        // The suspend options use the same two-step parse; either list can be present without the
        // other.
        JSONArray suspendExtSet = JsonUtils.parseArray(JsonUtils.getString(object, "suspendExtSet"));
        if (suspendExtSet != null) {
            List<StatusItem.StatusOption> list = new ArrayList<>();
            for (int i = 0; i < suspendExtSet.length(); i++) {
                JSONObject option = JsonUtils.getObject(suspendExtSet, i);
                StatusItem.StatusOption item = new StatusItem.StatusOption();
                item.setIndex(JsonUtils.getInt(option, "index"));
                item.setName(JsonUtils.getString(option, "name"));
                list.add(item);
            }

            statusItem.setSuspendExtSet(list);
        }
    }

    public int getResult() {
        return result;
    }

    public int getStatus() {
        return status;
    }

    public int getStatusExt() {
        return statusExt;
    }

    public String getStatusExtSet() {
        return statusExtSet;
    }

    /**
     * Null until afterParse has run with a non-null statusExtSet.
     */
    public StatusItem getStatusItem() {
        return statusItem;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStatusExt(int statusExt) {
        this.statusExt = statusExt;
    }

    public void setStatusExtSet(String statusExtSet) {
        this.statusExtSet = statusExtSet;
    }

    /**
     * Mirrors the decoded statusExtSet JSON; afterParse fills it through setters.
     */
    public static class StatusItem implements JsonBean {

        /**
         * 暂停是否开启
         */
        @FieldAlias("isOpen")
        private String isOpen;

        /**
         * 暂停接待
         */
        @FieldAlias("suspendOpen")
        private int suspendOpen;

        /**
         * 客服状态扩展集合
         */
        @FieldAlias("statusExtSet")
        private List<StatusOption> statusExtSetBeans;

        /**
         * 暂停状态扩展集合
         */
        @FieldAlias("suspendExtSet")
        private List<StatusOption> suspendExtSet;

        public String getIsOpen() {
            return isOpen;
        }

        /**
         * Returns the list stored in statusExtSetBeans, the field tagged statusExtSet.
         */
        public List<StatusOption> getStatusExtSet() {
            return statusExtSetBeans;
        }

        public List<StatusOption> getSuspendExtSet() {
            return suspendExtSet;
        }

        public int getSuspendOpen() {
            return suspendOpen;
        }

        public void setIsOpen(String isOpen) {
            this.isOpen = isOpen;
        }

        public void setStatusExtSet(List<StatusOption> statusExtSetBeans) {
            this.statusExtSetBeans = statusExtSetBeans;
        }

        public void setSuspendExtSet(List<StatusOption> suspendExtSet) {
            this.suspendExtSet = suspendExtSet;
        }

        public void setSuspendOpen(int suspendOpen) {
            this.suspendOpen = suspendOpen;
        }

        /**
         * One selectable state: its index and display name.
         */
        public static class StatusOption implements JsonBean {

            /**
             * 序号
             */
            @FieldAlias("index")
            private int index;

            /**
             * 名称
             */
            @FieldAlias("name")
            private String name;

            public int getIndex() {
                return index;
            }

            public String getName() {
                return name;
            }

            public void setIndex(int index) {
                this.index = index;
            }

            public void setName(String name) {
                this.name = name;
            }

        }

    }

}
