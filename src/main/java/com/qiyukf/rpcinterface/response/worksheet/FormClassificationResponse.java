/*
 * Wraps the list of form definitions returned under the formClassification key; Gson leaves the
 * list null when the key is missing, so check it before iterating.
 */
package com.qiyukf.rpcinterface.response.worksheet;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class FormClassificationResponse implements Serializable {

    @SerializedName("formClassification")
    private List<FormClassificationItem> formClassification;

    public List<FormClassificationItem> getFormClassification() {
        return formClassification;
    }

    public void setFormClassification(List<FormClassificationItem> formClassification) {
        this.formClassification = formClassification;
    }
}
