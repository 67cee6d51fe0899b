/*
 * Holds a session transfer request: the staff id, the session id and the request's unique
 * transferid. All are read-only through getters, with no setters or logic. The transferid matches
 * the field that transfer results also carry.
 */
package com.qiyukf.desk.protocol.notification;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

/**
 * 转接会话，96
 */
@ServiceCommand(0x60)
public class TransferSessionNotification extends CommandAttachment {

    /**
     * 客服id
     */
    @FieldAlias("staffid")
    private long staffid;

    /**
     * 会话id
     */
    @FieldAlias("sessionid")
    private long sessionid;

    /**
     * 转接会话请求唯一id
     */
    @FieldAlias("transferid")
    private long transferid;

    /**
     * 会话ID
     */
    public long getSessionid() {
        return sessionid;
    }

    /**
     * 客服ID
     */
    public long getStaffid() {
        return staffid;
    }

    /**
     * 转接会话请求唯一id
     */
    public long getTransferid() {
        return transferid;
    }

}
