/*
 * Wraps two integer values and a list of WorkSheetFilterEntry objects that Gson reads from JSON.
 */
package com.qiyukf.rpcinterface.response.qiyukfapi;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class ServerNoteTemplateListResponse implements Serializable {
    /**
     * number : 0
     * switchable : 0
     */

    @SerializedName("number")
    private int number;
    @SerializedName("switchable")
    private int switchable;
    /**
     * Null, not an empty list, when the "templates" key is absent, so callers of getTemplates must
     * handle null.
     */
    @SerializedName("templates")
    private List<WorkSheetFilterEntry> templates;

    public int getNumber() {
        return this.number;
    }

    public int getSwitchable() {
        return this.switchable;
    }

    public List<WorkSheetFilterEntry> getTemplates() {
        return this.templates;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setSwitchable(int switchable) {
        this.switchable = switchable;
    }

    /**
     * Stores the given list by reference, so later changes made through the caller's list also
     * show here.
     */
    public void setTemplates(List<WorkSheetFilterEntry> templates) {
        this.templates = templates;
    }
}
