/*
 * Read-only JSON bean for one message translation result. Its four string fields are filled
 * through their @JsonField keys and exposed through getters only, with no setters, so values come
 * solely from whatever populates the annotated fields.
 */
package app.model3;

import app.json.JsonBean;
import app.json.JsonField;

/**
 * 消息翻译结果
 */

public class MessageTranslation implements JsonBean {

    public String getMsgId() {
        return msgId;
    }

    public String getMsgIdClient() {
        return msgIdClient;
    }

    public String getOriginId() {
        return originId;
    }

    public String getTranslateResult() {
        return translateResult;
    }

    @JsonField("msgId")
    private String msgId;
    /**
     * 消息id
     */
    @JsonField("msgIdClient")
    private String msgIdClient;
    @JsonField("originId")
    private String originId;
    /**
     * 译文
     */
    @JsonField("translateResult")
    private String translateResult;
}
