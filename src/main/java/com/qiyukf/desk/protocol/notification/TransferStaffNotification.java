/*
 * Holds a staff transfer for a session: the session and staff ids, the staff name, the transfer
 * remarks, a transfer id and a timestamp. Each has a plain getter and setter, with no parsing or
 * display logic.
 */
package com.qiyukf.desk.protocol.notification;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

/**
 * 客服转接 92
 */
@ServiceCommand(0x5C)
public class TransferStaffNotification extends CommandAttachment {

    @FieldAlias("sessionid")
    private long sessionid;

    @FieldAlias("staffid")
    private long staffid;

    /**
     * Free-text remarks; they may be null or empty, since nothing here checks or defaults them.
     */
    @FieldAlias("remarks")
    private String remarks;

    @FieldAlias("staffname")
    private String staffname;

    /**
     * Tagged with the same transferid key as TransferSessionNotification and
     * TransferResultNotification.
     */
    @FieldAlias("transferid")
    private long transferid;

    @FieldAlias("timestamp")
    private long timestamp;

    public String getRemarks() {
        return remarks;
    }

    public long getSessionid() {
        return sessionid;
    }

    public long getStaffid() {
        return staffid;
    }

    public String getStaffname() {
        return staffname;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public long getTransferid() {
        return transferid;
    }

    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    public void setSessionid(long sessionid) {
        this.sessionid = sessionid;
    }

    public void setStaffid(long staffid) {
        this.staffid = staffid;
    }

    public void setStaffname(String staffname) {
        this.staffname = staffname;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setTransferid(long transferid) {
        this.transferid = transferid;
    }

}
