/*
 * Carries a list of form fields and a leave-message text under command 83. The fields arrive as
 * one JSON array encoded in the formFieldInfos string. afterParse decodes that string into
 * FormFieldInfo objects and appends them to infos, which getInfos then returns. fieldInfos keeps
 * the raw string, so both forms stay available.
 */
package com.qiyukf.desk.protocol.notification;

import android.text.TextUtils;

import annotation.FieldAlias;
import annotation.ServiceCommand;

import com.qiyukf.desk.protocol.CommandAttachment;
import com.qiyukf.desk.protocol.JsonModel;

import java.util.ArrayList;
import java.util.List;

import com.qiyukf.common.util.JsonUtils;

import org.json.JSONArray;
import org.json.JSONObject;

@ServiceCommand(83)
public class FormFieldNotification extends CommandAttachment {

    /**
     * Starts empty and is filled only by afterParse, so it stays empty when the raw string is
     * missing, empty or not an array.
     */
    private List<FormFieldInfo> infos = new ArrayList<>();
    @FieldAlias("formFieldInfos")
    private String fieldInfos;
    @FieldAlias("leaveMessage")
    private String leaveMessage;

    /**
     * One form question. The is* helpers turn integer codes into flags: isRequired is true only
     * for required == 1, isAttachment only for type 7 and isTimeType only for type 6. Any other
     * value reads as false.
     */
    public static class FormFieldInfo implements JsonModel {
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
            return this.id;
        }

        public String getQuestion() {
            return this.question;
        }

        public int getRequired() {
            return this.required;
        }

        public int getType() {
            return this.type;
        }

        public String getValue() {
            return this.value;
        }

        public boolean isAttachment() {
            return this.type == 7;
        }

        public boolean isRequired() {
            return this.required == 1;
        }

        public boolean isTimeType() {
            return this.type == 6;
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

    @Override
    protected void afterParse(JSONObject json) {
        super.afterParse(json);
        JSONArray array = null;
        // A null or empty raw string skips decoding, which leaves array null and infos empty.
        if (!TextUtils.isEmpty(this.fieldInfos)) {
            array = JsonUtils.parseArray(this.fieldInfos);
        }
        if (array != null && array.length() != 0) {
            // Any exception stops the loop, and the fields added before the failing element remain
            // in infos. Only question, value, type and required are copied, so id keeps its
            // default of 0.
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject object = JsonUtils.getJsonObject(array, i);
                    FormFieldInfo formFieldInfo = new FormFieldInfo();
                    formFieldInfo.setQuestion(JsonUtils.getString(object, "question"));
                    formFieldInfo.setValue(JsonUtils.getString(object, "value"));
                    formFieldInfo.setType(JsonUtils.getInt(object, "type"));
                    formFieldInfo.setRequired(JsonUtils.getInt(object, "required"));
                    this.infos.add(formFieldInfo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public String getFieldInfos() {
        return this.fieldInfos;
    }

    public List<FormFieldInfo> getInfos() {
        return this.infos;
    }

    public String getLeaveMessage() {
        return this.leaveMessage;
    }

    public void setFieldInfos(String fieldInfos) {
        this.fieldInfos = fieldInfos;
    }

    public void setLeaveMessage(String leaveMessage) {
        this.leaveMessage = leaveMessage;
    }
}
