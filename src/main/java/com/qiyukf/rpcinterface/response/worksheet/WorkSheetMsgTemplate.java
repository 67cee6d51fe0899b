package com.qiyukf.rpcinterface.response.worksheet;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * A page of SMS templates offered for a worksheet.
 */
public class WorkSheetMsgTemplate implements Serializable {

    @SerializedName("data")
    private List<WorkSheetMsgTemplateItem> data;

    public List<WorkSheetMsgTemplateItem> getData() {
        return data;
    }

    /**
     * One template: its id, name and text with variable placeholders.
     */
    public static class WorkSheetMsgTemplateItem implements Serializable {

        @SerializedName("id")
        private long id;
        @SerializedName("name")
        private String name;
        @SerializedName("content")
        private String content;

        public long getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getContent() {
            return content;
        }
    }
}
