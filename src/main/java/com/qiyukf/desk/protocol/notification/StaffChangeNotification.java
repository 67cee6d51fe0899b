/*
 * Reports a change for one staff member: its id, a numeric reason and a time. Each is exposed
 * through a getter only, with no setters and no parsing logic here.
 */
package com.qiyukf.desk.protocol.notification;

import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;
import annotation.FieldAlias;

/**
 * 客服状态扩展 10
 */
@ServiceCommand(0x0A)
public class StaffChangeNotification extends CommandAttachment {

    /**
     * 客服ID
     */
    @FieldAlias("staffid")
    private long staffId;

    /**
     * 原因
     */
    @FieldAlias("reason")
    private int reason;

    /**
     * 时间
     */
    @FieldAlias("timestamp")
    private int timeStamp;

    public int getReason() {
        return reason;
    }

    public long getStaffId() {
        return staffId;
    }

    public int getTimeStamp() {
        return timeStamp;
    }

}
