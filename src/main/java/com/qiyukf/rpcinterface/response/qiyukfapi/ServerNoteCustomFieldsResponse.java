package com.qiyukf.rpcinterface.response.qiyukfapi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One custom field definition, filled by Gson. No serialVersionUID is declared, so the serialized
 * form is tied to the exact class shape. Every int field reads as 0 when its key is absent, so a
 * missing flag such as required or valueEditable looks the same as an explicit 0. Every String
 * field reads as null when absent.
 */
public class ServerNoteCustomFieldsResponse implements Serializable {
    /**
     * ai : string
     * assignType : 0
     * customer : string
     * dataId : string
     * defaultValue : string
     * description : string
     * displayType : string
     * fieldId : 0
     * hint : string
     * id : 0
     * name : string
     * prefill : string
     * required : 0
     * show : string
     * sort : string
     * status : 0
     * system : 0
     * type : 0
     * value : string
     * valueEditable : 0
     */

    @SerializedName("ai")
    private String ai;
    @SerializedName("assignType")
    private int assignType;
    @SerializedName("customer")
    private String customer;
    @SerializedName("dataId")
    private String dataId;
    @SerializedName("defaultValue")
    private String defaultValue;
    @SerializedName("description")
    private String description;
    @SerializedName("displayType")
    private String displayType;
    /**
     * fieldId and id are long even though the sample above shows 0. Values past the int range,
     * such as 3000000000, still fit.
     */
    @SerializedName("fieldId")
    private long fieldId;
    @SerializedName("hint")
    private String hint;
    @SerializedName("id")
    private long id;
    @SerializedName("name")
    private String name;
    @SerializedName("prefill")
    private String prefill;
    @SerializedName("required")
    private int required;
    /**
     * show is a String, not a number, so it has to be compared as text.
     */
    @SerializedName("show")
    private String show;
    /**
     * sort is a String. Ordering on it is lexical unless parsed first: "10" sorts before "9".
     */
    @SerializedName("sort")
    private String sort;
    @SerializedName("status")
    private int status;
    @SerializedName("system")
    private int system;
    @SerializedName("type")
    private int type;
    @SerializedName("value")
    private String value;
    @SerializedName("valueEditable")
    private int valueEditable;

    public String getAi() {
        return this.ai;
    }

    public int getAssignType() {
        return this.assignType;
    }

    public String getCustomer() {
        return this.customer;
    }

    public String getDataId() {
        return this.dataId;
    }

    public String getDefaultValue() {
        return this.defaultValue;
    }

    public String getDescription() {
        return this.description;
    }

    public String getDisplayType() {
        return this.displayType;
    }

    public long getFieldId() {
        return this.fieldId;
    }

    public String getHint() {
        return this.hint;
    }

    public long getId() {
        return this.id;
    }

    public String getName() {
        return this.name;
    }

    public String getPrefill() {
        return this.prefill;
    }

    public int getRequired() {
        return this.required;
    }

    public String getShow() {
        return this.show;
    }

    public String getSort() {
        return this.sort;
    }

    public int getStatus() {
        return this.status;
    }

    public int getSystem() {
        return this.system;
    }

    public int getType() {
        return this.type;
    }

    public String getValue() {
        return this.value;
    }

    public int getValueEditable() {
        return this.valueEditable;
    }

    public void setAi(String ai2) {
        this.ai = ai2;
    }

    public void setAssignType(int assignType2) {
        this.assignType = assignType2;
    }

    public void setCustomer(String customer2) {
        this.customer = customer2;
    }

    public void setDataId(String dataId2) {
        this.dataId = dataId2;
    }

    public void setDefaultValue(String defaultValue2) {
        this.defaultValue = defaultValue2;
    }

    public void setDescription(String description2) {
        this.description = description2;
    }

    public void setDisplayType(String displayType2) {
        this.displayType = displayType2;
    }

    public void setFieldId(long fieldId2) {
        this.fieldId = fieldId2;
    }

    public void setHint(String hint2) {
        this.hint = hint2;
    }

    public void setId(long id2) {
        this.id = id2;
    }

    public void setName(String name2) {
        this.name = name2;
    }

    public void setPrefill(String prefill2) {
        this.prefill = prefill2;
    }

    public void setRequired(int required2) {
        this.required = required2;
    }

    public void setShow(String show2) {
        this.show = show2;
    }

    public void setSort(String sort2) {
        this.sort = sort2;
    }

    public void setStatus(int status2) {
        this.status = status2;
    }

    public void setSystem(int system2) {
        this.system = system2;
    }

    public void setType(int type2) {
        this.type = type2;
    }

    public void setValue(String value2) {
        this.value = value2;
    }

    public void setValueEditable(int valueEditable2) {
        this.valueEditable = valueEditable2;
    }
}
