/*
 * Inquiry form command attachment registered under service command 11110. The FieldAlias fields
 * are filled from the command JSON, and formFieldInfos arrives as a JSON array string. afterParse
 * then turns each array element into a FormFieldInfos and adds it to infos, which is what callers
 * read. The raw string stays available through getFormFieldInfos.
 */
package com.qiyukf.desk.nimlib.sdk.msg.attachment;

import android.text.TextUtils;

import annotation.FieldAlias;
import annotation.ServiceCommand;

import com.qiyukf.desk.protocol.CommandAttachment;
import com.qiyukf.desk.protocol.JsonModel;

import com.qiyukf.common.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@ServiceCommand(11110)
public class InquiryFormAttachment extends CommandAttachment {

    @FieldAlias("formId")
    private long formId;
    @FieldAlias("title")
    private String title;
    @FieldAlias("formFieldInfos")
    private String formFieldInfos;

    /**
     * Starts as an empty list, so getInfos never returns null unless setInfos is given null.
     */
    private List<FormFieldInfos> infos = new ArrayList<>();

    @Override
    protected void afterParse(JSONObject json) {
        super.afterParse(json);
        // An empty or null formFieldInfos skips parsing, leaving jsonArray null and infos
        // unchanged.
        JSONArray jsonArray = null;
        if (!TextUtils.isEmpty(formFieldInfos)) {
            jsonArray = JsonUtils.parseJsonArray(formFieldInfos);
        }
        // An array with no elements adds nothing either.
        if (jsonArray == null || jsonArray.length() == 0) {
            return;
        }
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                // Only question, value, type and required are copied from each element, so id
                // keeps its default of 0 unless setId is called.
                JSONObject jsonObject = JsonUtils.getJsonObject(jsonArray, i);
                FormFieldInfos infos = new FormFieldInfos();
                infos.setQuestion(JsonUtils.getString(jsonObject, "question"));
                infos.setValue(JsonUtils.getString(jsonObject, "value"));
                infos.setType(JsonUtils.getInt(jsonObject, "type"));
                infos.setRequired(JsonUtils.getInt(jsonObject, "required"));
                // Entries are appended to whatever list infos holds, so running afterParse twice
                // on the same object adds every entry a second time.
                this.infos.add(infos);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public String getFormFieldInfos() {
        return formFieldInfos;
    }

    public long getFormId() {
        return formId;
    }

    public List<FormFieldInfos> getInfos() {
        return infos;
    }

    public String getTitle() {
        return title;
    }

    public void setFormFieldInfos(String formFieldInfos) {
        this.formFieldInfos = formFieldInfos;
    }

    public void setFormId(long formId) {
        this.formId = formId;
    }

    /**
     * Replaces the list reference, so later afterParse calls append into the caller's list.
     */
    public void setInfos(List<FormFieldInfos> infos) {
        this.infos = infos;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public static class FormFieldInfos implements JsonModel {

        @FieldAlias("id")
        private long id;
        @FieldAlias("question")
        private String question;
        @FieldAlias("required")
        private int required;
        @FieldAlias("type")
        private int type;
        @FieldAlias("value")
        private String value;

        public long getId() {
            return id;
        }

        public String getQuestion() {
            return question;
        }

        public int getRequired() {
            return required;
        }

        public int getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        /**
         * Only a required value of exactly 1 counts as required; 0, 2 or any other value gives
         * false.
         */
        public boolean isRequired() {
            return required == 1;
        }

        /**
         * True only when type equals 6.
         */
        public boolean isTimeType() {
            return type == 6;
        }

        public void setId(long id) {
            this.id = id;
        }

        public void setQuestion(String question) {
            this.question = question;
        }

        public void setRequired(int required) {
            this.required = required;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

}
