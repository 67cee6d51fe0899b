/*
 * Mirrors one JSON object describing a field: every key is bound by @SerializedName to a private
 * field and exposed through getters and setters that neither check nor convert values. Numeric
 * keys map to int or long and text keys to String, so Gson's rules decide what bad input does. A
 * missing or null number leaves 0, a missing string leaves null, and a non-numeric value for a
 * numeric key fails the whole parse with JsonSyntaxException.
 */
package com.qiyukf.rpcinterface.response.qiyukfapi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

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
    /**
     * The int fields here (assignType, required, status, system, type, valueEditable) accept JSON
     * numbers only within int range; a larger number makes Gson throw instead of truncating.
     */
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
     * fieldId and id are separate long values. Both read 0 when absent, so a 0 cannot be told
     * apart from an unset id.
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
     * show is held as text, not as a boolean or a number, so any test on it has to compare
     * strings.
     */
    @SerializedName("show")
    private String show;
    /**
     * sort is also text, so String.compareTo orders values by character: "10" comes before "9".
     */
    @SerializedName("sort")
    private String sort;
    @SerializedName("status")
    private int status;
    @SerializedName("system")
    private int system;
    @SerializedName("type")
    private int type;
    /**
     * value and defaultValue are independent strings; nothing here falls back to defaultValue when
     * value is null.
     */
    @SerializedName("value")
    private String value;
    @SerializedName("valueEditable")
    private int valueEditable;

    /**
     * Each getter returns the stored primitive or reference unchanged, with no placeholder put in
     * for null.
     */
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

    /**
     * The setters overwrite values without checks, so a null string or an unexpected code passes
     * straight through to any later reader.
     */
    public void setAi(String ai) {
        this.ai = ai;
    }

    public void setAssignType(int assignType) {
        this.assignType = assignType;
    }

    public void setCustomer(String customer) {
        this.customer = customer;
    }

    public void setDataId(String dataId) {
        this.dataId = dataId;
    }

    public void setDefaultValue(String defaultValue) {
        this.defaultValue = defaultValue;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDisplayType(String displayType) {
        this.displayType = displayType;
    }

    public void setFieldId(long fieldId) {
        this.fieldId = fieldId;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setId(long id) {
        this.id = id;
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

    public void setShow(String show) {
        this.show = show;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setSystem(int system) {
        this.system = system;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValueEditable(int valueEditable) {
        this.valueEditable = valueEditable;
    }
}
