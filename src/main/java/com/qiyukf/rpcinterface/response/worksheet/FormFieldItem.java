/*
 * Describes one field of a form inside FormClassificationItem as Gson reads it: identity, labels,
 * hint and tip texts, a prefill and a current value, plus integer flags for required, show status
 * and staff visibility. The class only carries the data and leaves every code for callers to
 * interpret.
 */
package com.qiyukf.rpcinterface.response.worksheet;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FormFieldItem implements Serializable {

    /**
     * A long here, whereas WorkSheetFiledItem declares its own fieldId as an int, so only the
     * former can hold ids beyond the int range.
     */
    @SerializedName("fieldId")
    private long fieldId;
    @SerializedName("description")
    private String description;
    /**
     * A numeric code, not a boolean: a JSON true or false here makes Gson fail, and an absent key
     * leaves 0.
     */
    @SerializedName("required")
    private int required;
    /**
     * Plain string; as with prefill, this class parses no structure inside it.
     */
    @SerializedName("value")
    private String value;
    @SerializedName("name")
    private String name;
    @SerializedName("fieldType")
    private int fieldType;
    @SerializedName("hint")
    private String hint;
    @SerializedName("fieldTip")
    private String fieldTip;
    @SerializedName("prefill")
    private String prefill;
    /**
     * Like staffVisibleType, kept as a raw int that nothing in this class interprets.
     */
    @SerializedName("showStatus")
    private int showStatus;
    @SerializedName("staffVisibleType")
    private int staffVisibleType;

    public String getDescription() {
        return description;
    }

    public long getFieldId() {
        return fieldId;
    }

    public String getFieldTip() {
        return fieldTip;
    }

    public int getFieldType() {
        return fieldType;
    }

    public String getHint() {
        return hint;
    }

    public String getName() {
        return name;
    }

    public String getPrefill() {
        return prefill;
    }

    public int getRequired() {
        return required;
    }

    public int getShowStatus() {
        return showStatus;
    }

    public int getStaffVisibleType() {
        return staffVisibleType;
    }

    public String getValue() {
        return value;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

    public void setFieldTip(String fieldTip) {
        this.fieldTip = fieldTip;
    }

    public void setFieldType(int fieldType) {
        this.fieldType = fieldType;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrefill(String prefill) {
        this.prefill = prefill;
    }

    public void setRequired(int required) {
        this.required = required;
    }

    public void setShowStatus(int showStatus) {
        this.showStatus = showStatus;
    }

    public void setStaffVisibleType(int staffVisibleType) {
        this.staffVisibleType = staffVisibleType;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
