package com.qiyukf.desk.nimlib.sdk.msg.attachment;

import android.content.Context;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

/**
 * 小程序卡片消息：头像、名称、标题、页面路径与缩略图
 */
@ServiceCommand(11081)
public class MiniAppCardAttachment extends CommandAttachment {

    @FieldAlias("msgType")
    private String msgType;
    @FieldAlias("msgId")
    private String msgId;
    @FieldAlias("title")
    private String title;
    @FieldAlias("name")
    private String name;
    @FieldAlias("pagePath")
    private String pagePath;
    @FieldAlias("appid")
    private String appid;
    @FieldAlias("thumbMediaId")
    private String thumbMediaId;
    @FieldAlias("thumbUrl")
    private String thumbUrl;
    @FieldAlias("headImg")
    private String headImg;

    @Override
    public boolean countToUnread() {
        return true;
    }

    @Override
    public String getContent(Context context) {
        return "[小程序]";
    }

    public String getMsgType() {
        return msgType;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getPagePath() {
        return pagePath;
    }

    public void setPagePath(String pagePath) {
        this.pagePath = pagePath;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getThumbMediaId() {
        return thumbMediaId;
    }

    public void setThumbMediaId(String thumbMediaId) {
        this.thumbMediaId = thumbMediaId;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }
}
