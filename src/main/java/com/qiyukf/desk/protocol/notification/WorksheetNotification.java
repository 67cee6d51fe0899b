/*
 * Describes a submitted worksheet for a session: its id, type, custom ext value and content. It
 * also holds showMsg, a display line that defaults to a fixed success text.
 */
package com.qiyukf.desk.protocol.notification;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

/**
 * 提交工单 11045
 */
@ServiceCommand(0x2B25)
public class WorksheetNotification extends CommandAttachment {

    /**
     * 会话ID
     */
    @FieldAlias("sessionid")
    private long sessionid;

    /**
     * 工单ID
     */
    @FieldAlias("id")
    private long id;

    /**
     * 类型
     */
    @FieldAlias("type")
    private String type;

    /**
     * 自定义
     */
    @FieldAlias("ext")
    private String ext;

    /**
     * 内容
     */
    @FieldAlias("content")
    private String content;

    /**
     * Carries no FieldAlias, unlike the other fields; it keeps the default until setShowMsg
     * replaces it.
     */
    private String showMsg = "成功提交了一个新工单";

    public String getContent() {
        return content;
    }

    /**
     * ext is returned as the raw string, not parsed.
     */
    public String getExt() {
        return ext;
    }

    public long getId() {
        return id;
    }

    public long getSessionid() {
        return sessionid;
    }

    public String getShowMsg() {
        return showMsg;
    }

    /**
     * type is a string here, unlike the numeric type fields of other notifications.
     */
    public String getType() {
        return type;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setExt(String ext) {
        this.ext = ext;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSessionid(long sessionid) {
        this.sessionid = sessionid;
    }

    public void setShowMsg(String showMsg) {
        this.showMsg = showMsg;
    }

    public void setType(String type) {
        this.type = type;
    }

}
