/*
 * Normalises translation responses that arrive either as a full JSON object or as a bare array of
 * MessageTranslation items into one result type. fromData and fromPollingData share parseResult
 * and differ only in which list an array fills. errorMessage carries no JsonField annotation and
 * is set through setErrorMessage.
 */
package app.model3;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

import app.json.JsonBean;
import app.json.JsonField;
import app.json.JsonConverter;

public class TranslateTaskResult implements JsonBean {
    @JsonField("done")
    private boolean done;
    private String errorMessage;
    @JsonField("list")
    private List<MessageTranslation> list;
    @JsonField("needPooling")
    private boolean needPooling;
    @JsonField("taskId")
    private String taskId;
    @JsonField("translateList")
    private List<MessageTranslation> translateList;

    /**
     * An object goes through JsonConverter with all annotated fields; an array becomes a new
     * result whose taskId stays null. Any other input, including null, returns null.
     */
    private static TranslateTaskResult parseResult(Object data, boolean polling) {
        if (data instanceof JSONObject) {
            return (TranslateTaskResult) JsonConverter.fromJson((JSONObject) data, TranslateTaskResult.class);
        }
        if (!(data instanceof JSONArray)) {
            return null;
        }
        TranslateTaskResult result = new TranslateTaskResult();
        List<MessageTranslation> list = JsonConverter.toObjectList((JSONArray) data, MessageTranslation.class);
        // With polling, an array means the task is finished, so done is set and the items go to
        // list. Without polling they go to translateList and done stays false.
        if (polling) {
            result.done = true;
            result.list = list;
        } else {
            result.translateList = list;
        }
        return result;
    }

    public static TranslateTaskResult fromData(Object data) {
        return parseResult(data, false);
    }

    public static TranslateTaskResult fromPollingData(Object data) {
        return parseResult(data, true);
    }

    public String getErrorMessage() {
        return this.errorMessage;
    }

    public List<MessageTranslation> getList() {
        return this.list;
    }

    public String getTaskId() {
        return this.taskId;
    }

    public List<MessageTranslation> getTranslateList() {
        return this.translateList;
    }

    public boolean isDone() {
        return this.done;
    }

    public boolean isNeedPooling() {
        return this.needPooling;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
