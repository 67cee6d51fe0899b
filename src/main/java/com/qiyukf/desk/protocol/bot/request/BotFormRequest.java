/*
 * Describes a bot form card message, which carries a list of form fields. getTemplate turns that
 * list into a JSON object: the template id plus a "forms" array holding each field's label, type
 * and value, in list order. The field list is normally filled through the "forms" alias or through
 * setFormItemList.
 */
package com.qiyukf.desk.protocol.bot.request;

import app.template.BotFormCard;
import com.qiyukf.common.util.JsonUtils;
import annotation.CommandName;
import annotation.FieldAlias;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@CommandName("qiyu_template_botForm")
public class BotFormRequest extends BotRequest {

    /**
     * Must be non-null before getTemplate runs, because the loop iterates it directly. An empty
     * list still produces an empty "forms" array.
     */
    @FieldAlias("forms")
    private List<BotFormCard.BotFormField> formItemList;

    public List<BotFormCard.BotFormField> getFormItemList() {
        return this.formItemList;
    }

    @Override
    public JSONObject getTemplate() {
        JSONObject obj = new JSONObject();
        JsonUtils.putString(obj, "id", getTmpId());
        JSONArray fArray = new JSONArray();
        // Each field becomes its own object, so two items with the same label stay as separate
        // array entries.
        for (BotFormCard.BotFormField formInfo : this.formItemList) {
            JSONObject fObj = new JSONObject();
            JsonUtils.putString(fObj, "label", formInfo.getLabel());
            JsonUtils.putString(fObj, "type", formInfo.getType());
            JsonUtils.putObject(fObj, "value", formInfo.getValue());
            JsonUtils.addToArray(fArray, fObj);
        }
        JsonUtils.putObject(obj, "forms", fArray);
        return obj;
    }

    public void setFormItemList(List<BotFormCard.BotFormField> formItems) {
        this.formItemList = formItems;
    }

}
