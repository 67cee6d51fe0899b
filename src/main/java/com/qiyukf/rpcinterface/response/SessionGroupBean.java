/*
 * Wraps the list of session filter groups in a reply. Each entry pairs a key and a name with a
 * sessionStatus and a currentCount.
 */
package com.qiyukf.rpcinterface.response;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SessionGroupBean implements Serializable {


    /**
     * The list is null, not empty, when the reply has no filterGroupList key, so callers must
     * check it before iterating.
     */
    @SerializedName("filterGroupList")
    private List<filterGroupList> filterGroupList;

    public List<filterGroupList> getFilterGroupList() {
        return filterGroupList;
    }

    public void setFilterGroupList(List<filterGroupList> filterGroupList) {
        this.filterGroupList = filterGroupList;
    }

    /**
     * The nested type has the same name as the field holding it. Java keeps type and variable
     * names apart, so List<filterGroupList> filterGroupList compiles, but renaming one does not
     * rename the other.
     */
    public static class filterGroupList implements Serializable{
        /**
         * currentCount and sessionStatus are ints and default to 0 when their keys are absent.
         */
        @SerializedName("currentCount")
        private int currentCount;
        @SerializedName("key")
        private String key;
        @SerializedName("name")
        private String name;
        @SerializedName("sessionStatus")
        private int sessionStatus;

        public int getCurrentCount() {
            return currentCount;
        }

        public String getKey() {
            return key;
        }

        public String getName() {
            return name;
        }

        public int getSessionStatus() {
            return sessionStatus;
        }

        public void setCurrentCount(int currentCount) {
            this.currentCount = currentCount;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setSessionStatus(int sessionStatus) {
            this.sessionStatus = sessionStatus;
        }
    }
}
