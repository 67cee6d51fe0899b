/*
 * Holds one form definition from the form classification response: its identifiers, title, name,
 * description and its field definitions in JSON order. Gson fills it, and
 * FormClassificationResponse wraps a list of them.
 */
package com.qiyukf.rpcinterface.response.worksheet;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FormClassificationItem implements Serializable {

    /**
     * Stored as a long, like id, so values beyond the int range still parse.
     */
    @SerializedName("corpId")
    private long corpId;
    @SerializedName("fields")
    private List<FormFieldItem> fields;
    @SerializedName("formDescription")
    private String formDescription;
    @SerializedName("formName")
    private String formName;
    @SerializedName("formTitle")
    private String formTitle;
    @SerializedName("id")
    private long id;

    public long getCorpId() {
        return corpId;
    }

    public List<FormFieldItem> getFields() {
        return fields;
    }

    public String getFormDescription() {
        return formDescription;
    }

    public String getFormName() {
        return formName;
    }

    public String getFormTitle() {
        return formTitle;
    }

    public long getId() {
        return id;
    }

    public void setCorpId(long corpId) {
        this.corpId = corpId;
    }

    public void setFields(List<FormFieldItem> fields) {
        this.fields = fields;
    }

    public void setFormDescription(String formDescription) {
        this.formDescription = formDescription;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public void setFormTitle(String formTitle) {
        this.formTitle = formTitle;
    }

    public void setId(long id) {
        this.id = id;
    }
}
