package com.qiyukf.desk.protocol;

import com.qiyukf.desk.nimlib.sdk.msg.attachment.MsgAttachment;

import org.json.JSONObject;

/**
 * 消息附件基类，基于字段注解自动解析 JSONObject 中定义的字段。
 * <p/>
 * 使用方法：
 * 1、创建子类，在子类里声明各个字段；
 * 2、子类字段添加注解，注解信息为 json 中解析的字段名；
 * 3、调用 fromJson 进行解析，解析完成后回调 afterParse。
 */
public abstract class AbstractAttachment implements MsgAttachment {

    protected void afterParse(JSONObject jsonObject) {
    }

    /**
     * Attachments do not add to the unread count unless a subclass overrides this.
     */
    @Override
    public boolean countToUnread() {
        return false;
    }

    /**
     * Fields are bound before afterParse, so the hook always sees populated fields.
     */
    public final void fromJson(JSONObject jsonObject) {
        JsonBinder.fillFields(this, jsonObject);
        afterParse(jsonObject);
    }
}
