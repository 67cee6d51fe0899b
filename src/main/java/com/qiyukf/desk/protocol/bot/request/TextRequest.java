/*
 * Describes a plain-text bot message that holds a single label. That label is both the copy text
 * and, together with the template id, the whole JSON template.
 */
package com.qiyukf.desk.protocol.bot.request;

import android.content.Context;

import com.qiyukf.common.util.JsonUtils;
import annotation.CommandName;
import annotation.FieldAlias;
import com.qiyukf.desk.protocol.CopyTextProvider;

import org.json.JSONObject;

@CommandName("qiyu_template_text")
public class TextRequest extends BotRequest implements CopyTextProvider {

    @FieldAlias("label")
    private String label;

    /**
     * Returns the raw label with no formatting, so a null label gives null copy text.
     */
    @Override
    public String getCopyText(Context context) {
        return this.label;
    }

    public String getLabel() {
        return this.label;
    }

    /**
     * The key order does not matter, because JSONObject does not define an order for its keys.
     */
    @Override
    public JSONObject getTemplate() {
        JSONObject obj = new JSONObject();
        JsonUtils.putString(obj, "label", this.label);
        JsonUtils.putString(obj, "id", getTmpId());
        return obj;
    }

    public void setLabel(String label) {
        this.label = label;
    }

}
