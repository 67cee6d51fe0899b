/*
 * Records a switch from one session to another. It holds both ids, the time, a result code and
 * message, and the names of the source type, session type and another staff member. It is a plain
 * holder: nothing is derived, and message and sessiontype have no setters, so they keep their
 * parsed values.
 */
package com.qiyukf.desk.protocol.notification;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

/**
 * 会话切换 54
 */
@ServiceCommand(0x36)
public class SessionSwitchNotification extends CommandAttachment {

    /**
     * 新会话ID
     */
    @FieldAlias("sessionid")
    private long sessionid;

    /**
     * 旧会话ID
     */
    @FieldAlias("old_sessionid")
    private long old_sessionid;

    /**
     * 消息时间
     */
    @FieldAlias("timestamp")
    private long timestamp;

    /**
     * 消息code
     */
    @FieldAlias("code")
    private int code;

    /**
     * 消息内容
     */
    @FieldAlias("message")
    private String message;

    /**
     * 类型名称
     */
    @FieldAlias("fromtype")
    private String fromtype;

    /**
     * 会话类型
     */
    @FieldAlias("sessiontype")
    private String sessiontype;

    /**
     * 其他客服名称
     */
    @FieldAlias("other_staff_name")
    private String other_staff_name;

    /**
     * code is a plain int; no code here compares it to known values.
     */
    public int getCode() {
        return code;
    }

    /**
     * fromtype and sessiontype are strings, not numeric codes.
     */
    public String getFromtype() {
        return fromtype;
    }

    public String getMessage() {
        return message;
    }

    public long getOld_sessionid() {
        return old_sessionid;
    }

    public String getOther_staff_name() {
        return other_staff_name;
    }

    public long getSessionid() {
        return sessionid;
    }

    public String getSessiontype() {
        return sessiontype;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setFromtype(String fromtype) {
        this.fromtype = fromtype;
    }

    public void setOld_sessionid(long old_sessionid) {
        this.old_sessionid = old_sessionid;
    }

    public void setOther_staff_name(String other_staff_name) {
        this.other_staff_name = other_staff_name;
    }

    public void setSessionid(long sessionid) {
        this.sessionid = sessionid;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

}
