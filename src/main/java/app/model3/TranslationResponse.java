/*
 * Wraps a translation reply whose text may come back under any of six keys, and reduces it to one
 * translated string plus success, task-state and polling checks. isSuccess builds on
 * getTranslatedText, and needPolling combines the polling flag with the aigc flag and a task id.
 */
package app.model3;

import android.text.TextUtils;

import app.json.JsonBean;
import app.json.JsonField;

public class TranslationResponse implements JsonBean {
    @JsonField("aigc")
    private boolean aigc;
    @JsonField("completionText")
    private String completionText;
    @JsonField("content")
    private String content;
    @JsonField("errorMsg")
    private String errorMsg;
    @JsonField("needPooling")
    private boolean needPooling;
    @JsonField("result")
    private String result;
    @JsonField("success")
    private boolean success;
    @JsonField("taskId")
    private String taskId;
    @JsonField("taskStatus")
    private int taskStatus;
    @JsonField("translateResult")
    private String translateResult;
    @JsonField("translatedText")
    private String translatedText;
    @JsonField("translation")
    private String translation;

    public String getErrorMsg() {
        return this.errorMsg;
    }

    public String getTaskId() {
        return this.taskId;
    }

    /**
     * Returns the first non-empty of translateResult, completionText, translatedText, translation
     * and result, and otherwise content as it is, which may be null or empty. For example, an
     * empty translateResult with completionText "hi" gives "hi".
     */
    public String getTranslatedText() {
        String translateResult = this.translateResult;
        if (!TextUtils.isEmpty(translateResult)) {
            return translateResult;
        }
        String completionText = this.completionText;
        if (!TextUtils.isEmpty(completionText)) {
            return completionText;
        }
        String translatedText = this.translatedText;
        if (!TextUtils.isEmpty(translatedText)) {
            return translatedText;
        }
        String translation = this.translation;
        if (!TextUtils.isEmpty(translation)) {
            return translation;
        }
        String result = this.result;
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        return this.content;
    }

    /**
     * Any one of the three is enough, so a reply with success false but non-empty translated text
     * still counts as a success.
     */
    public boolean isSuccess() {
        return this.success || this.needPooling || !TextUtils.isEmpty(getTranslatedText());
    }

    /**
     * taskStatus 3 or 4 is failure and 2 is success; any other value, such as 0 or 1, makes both
     * checks false.
     */
    public boolean isTaskFailed() {
        int taskStatus = this.taskStatus;
        return taskStatus == 3 || taskStatus == 4;
    }

    public boolean isTaskSuccess() {
        return this.taskStatus == 2;
    }

    /**
     * All three must hold; needPooling true with aigc false, or with an empty taskId, returns
     * false.
     */
    public boolean needPolling() {
        return this.needPooling && this.aigc && !TextUtils.isEmpty(this.taskId);
    }
}
