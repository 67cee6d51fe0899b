package com.qiyukf.desk.protocol.bot.request;

import com.qiyukf.common.util.JsonUtils;
import annotation.CommandName;
import annotation.FieldAlias;

import org.json.JSONObject;

/**
 * 机器人卡片请求(模板)：卡片的文字
 */
@CommandName("qiyu_template_botCard")
public class BotCardRequest extends BotRequest {

    @FieldAlias("label")
    private String label;

    public String getLabel() {
        return label;
    }

    @Override
    public JSONObject getTemplate() {
        JSONObject obj = new JSONObject();
        JsonUtils.putString(obj, "id", getTmpId());
        JsonUtils.putString(obj, "label", label);
        return obj;
    }
}
