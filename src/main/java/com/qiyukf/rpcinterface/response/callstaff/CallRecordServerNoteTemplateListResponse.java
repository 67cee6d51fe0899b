/*
 * Carries a flag and a list of WorkSheetFilterEntry templates, each bound to a JSON key through
 * Gson's @SerializedName.
 */
package com.qiyukf.rpcinterface.response.callstaff;

import com.google.gson.annotations.SerializedName;
import com.qiyukf.rpcinterface.response.qiyukfapi.WorkSheetFilterEntry;

import java.io.Serializable;
import java.util.List;

public class CallRecordServerNoteTemplateListResponse implements Serializable {

    /**
     * Stored as a plain int with no check; it is 0 when the key is missing.
     */
    @SerializedName("templateEnabled")
    private int templateEnabled;

    /**
     * Null when the key is absent, so check it before iterating.
     */
    @SerializedName("templateList")
    private List<WorkSheetFilterEntry> templateList;

    public int getTemplateEnabled() {
        return templateEnabled;
    }

    public List<WorkSheetFilterEntry> getTemplateList() {
        return templateList;
    }

    public void setTemplateEnabled(int templateEnabled) {
        this.templateEnabled = templateEnabled;
    }

    public void setTemplateList(List<WorkSheetFilterEntry> templateList) {
        this.templateList = templateList;
    }

}
