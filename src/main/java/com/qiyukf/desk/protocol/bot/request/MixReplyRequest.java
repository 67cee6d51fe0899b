/*
 * Describes a bot mixed-reply message, whose label, params, target and type come in through their
 * field aliases. Only the template id and the label go into the JSON built by getTemplate. The
 * params, target and type are reachable only through their getters.
 */
package com.qiyukf.desk.protocol.bot.request;

import com.qiyukf.common.util.JsonUtils;
import annotation.CommandName;
import annotation.FieldAlias;

import org.json.JSONObject;

@CommandName("qiyu_template_mixReply")
public class MixReplyRequest extends BotRequest {

    @FieldAlias("label")
    private String label;

    @FieldAlias("params")
    private String params;

    @FieldAlias("target")
    private String target;

    @FieldAlias("type")
    private String type;

    /**
     * Marked transient, so it is left out of Java serialization. When it is non-null, getTemplate
     * writes into this same object instead of creating a new one.
     */
    private transient JSONObject cachedTemplate;

    public String getLabel() {
        return this.label;
    }

    public String getParams() {
        return this.params;
    }

    public String getTarget() {
        return this.target;
    }

    /**
     * Reuses cachedTemplate when it is set, so its "id" and "label" keys are overwritten in place.
     * Every call then returns that same instance. When it is null, each call returns a fresh
     * object holding only those two keys.
     */
    @Override
    public JSONObject getTemplate() {
        JSONObject obj = this.cachedTemplate;
        if (obj == null) {
            obj = new JSONObject();
        }
        JsonUtils.putString(obj, "id", getTmpId());
        JsonUtils.putString(obj, "label", getLabel());
        return obj;
    }

    public String getType() {
        return this.type;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setType(String type) {
        this.type = type;
    }

}
