/*
 * Holds one work sheet template detail read by Gson from the keys named in @SerializedName. It
 * carries scalar settings, the template name, and classification groups, each of which holds its
 * own list of field items. Every member is a plain getter or setter, so values come back exactly
 * as parsed or last set.
 */
package com.qiyukf.rpcinterface.response.worksheet;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@SuppressWarnings("unused")
public class WorkSheetTemplateDetailEntry implements Serializable {
    public static final long serialVersionUID = 1L;

    /**
     * Stays null when the key is missing, because Gson leaves absent fields untouched; callers
     * that iterate it should check first.
     */
    @SerializedName("classification")
    private List<ClassificationBean> classification;

    /**
     * status, autoStatus, fileStatus, system and autoFlow are raw int codes; this class gives none
     * of their values a meaning.
     */
    @SerializedName("status")
    private int status;

    /**
     * Taken exactly as sent in the JSON, unlike WorkSheetTemplateItem, which derives its pinyin
     * from the name.
     */
    @SerializedName("pinyin")
    private String pinyin;

    @SerializedName("autoStatus")
    private int autoStatus;

    /**
     * createTime and updateTime are plain longs; this class applies no unit or conversion.
     */
    @SerializedName("createTime")
    private long createTime;

    @SerializedName("id")
    private long id;

    @SerializedName("name")
    private String name;

    @SerializedName("fileStatus")
    private int fileStatus;

    @SerializedName("updateTime")
    private long updateTime;

    @SerializedName("system")
    private int system;

    @SerializedName("autoFlow")
    private int autoFlow;

    @SerializedName("autoGuide")
    private String autoGuide;

    @SerializedName("lastOperator")
    private String lastOperator;

    public int getStatus() {
        return status;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public void setAutoStatus(int autoStatus) {
        this.autoStatus = autoStatus;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    public void setSystem(int system) {
        this.system = system;
    }

    public void setAutoFlow(int autoFlow) {
        this.autoFlow = autoFlow;
    }

    public int getAutoStatus() {
        return autoStatus;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getFileStatus() {
        return fileStatus;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public int getSystem() {
        return system;
    }

    public int getAutoFlow() {
        return autoFlow;
    }

    public List<ClassificationBean> getClassification() {
        return classification;
    }

    public void setAutoGuide(String autoGuide) {
        this.autoGuide = autoGuide;
    }

    public String getAutoGuide() {
        return autoGuide;
    }

    public void setLastOperator(String lastOperator) {
        this.lastOperator = lastOperator;
    }

    public String getLastOperator() {
        return lastOperator;
    }

    public void setClassification(List<ClassificationBean> classification) {
        this.classification = classification;
    }

    /**
     * Same shape as WorkSheetItem.ClassIficationItem, but with a long id and only Gson key
     * annotations.
     */
    public static class ClassificationBean implements Serializable {
        @SerializedName("id")
        private long id;

        @SerializedName("fields")
        private List<WorkSheetFiledItem> fields;

        @SerializedName("name")
        private String name;


        public void setFields(List<WorkSheetFiledItem> fields) {
            this.fields = fields;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public List<WorkSheetFiledItem> getFields() {
            return fields;
        }

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }
    }
}
