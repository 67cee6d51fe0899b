/*
 * Describes the start of a session. It holds the address, the direction, a String session id,
 * staff number and status, a long start time, the user's name and number, and a VIP level. Each of
 * these is a plain alias-mapped field with a getter and setter.
 */
package com.qiyukf.desk.protocol.notification;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

@ServiceCommand(130)
public class SessionStartNotification extends CommandAttachment {

    @FieldAlias("address")
    private String address;

    @FieldAlias("direction")
    private int direction;

    /**
     * A String, while the close and number notifications hold session id as an int. Code that
     * correlates these events must convert between the two types.
     */
    @FieldAlias("sessionid")
    private String sessionid;

    @FieldAlias("staffnumber")
    private String staffnumber;

    @FieldAlias("staffstatus")
    private int staffstatus;

    /**
     * A long, so larger values are not truncated as an int would truncate them. The unit is
     * whatever the sender uses.
     */
    @FieldAlias("starttime")
    private long starttime;

    @FieldAlias("username")
    private String username;

    @FieldAlias("usernumber")
    private String usernumber;

    /**
     * A raw int with no range check and no mapping to names in this class.
     */
    @FieldAlias("viplevel")
    private int viplevel;

    public String getAddress() {
        return this.address;
    }

    public int getDirection() {
        return this.direction;
    }

    public String getSessionid() {
        return this.sessionid;
    }

    public String getStaffnumber() {
        return this.staffnumber;
    }

    public int getStaffstatus() {
        return this.staffstatus;
    }

    public long getStarttime() {
        return this.starttime;
    }

    public String getUsername() {
        return this.username;
    }

    public String getUsernumber() {
        return this.usernumber;
    }

    public int getViplevel() {
        return this.viplevel;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public void setStaffnumber(String staffnumber) {
        this.staffnumber = staffnumber;
    }

    public void setStaffstatus(int staffstatus) {
        this.staffstatus = staffstatus;
    }

    /**
     * Stored without conversion. The caller must pass the same unit the sender uses.
     */
    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setUsernumber(String usernumber) {
        this.usernumber = usernumber;
    }

    public void setViplevel(int viplevel) {
        this.viplevel = viplevel;
    }

}
