package com.qiyukf.desk.protocol.notification;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

/**
 * Command 130. Keys are all lowercase ("sessionid", "starttime"), so each alias must stay as
 * written even if a field is renamed.
 */
@ServiceCommand(130)
public class SessionStartNotification extends CommandAttachment {

    @FieldAlias("address")
    private String address;

    @FieldAlias("direction")
    private int direction;

    /**
     * The session id is a String here but an int in SessionCloseNotification and
     * SessionNumberNotification, so the two cannot be compared without converting one.
     */
    @FieldAlias("sessionid")
    private String sessionid;

    @FieldAlias("staffnumber")
    private String staffnumber;

    @FieldAlias("staffstatus")
    private int staffstatus;

    /**
     * A long, so values beyond the int range fit.
     */
    @FieldAlias("starttime")
    private long starttime;

    @FieldAlias("username")
    private String username;

    @FieldAlias("usernumber")
    private String usernumber;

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

    public void setAddress(String address2) {
        this.address = address2;
    }

    public void setDirection(int direction2) {
        this.direction = direction2;
    }

    public void setSessionid(String sessionid2) {
        this.sessionid = sessionid2;
    }

    public void setStaffnumber(String staffnumber2) {
        this.staffnumber = staffnumber2;
    }

    public void setStaffstatus(int staffstatus2) {
        this.staffstatus = staffstatus2;
    }

    public void setStarttime(long starttime2) {
        this.starttime = starttime2;
    }

    public void setUsername(String username2) {
        this.username = username2;
    }

    public void setUsernumber(String usernumber2) {
        this.usernumber = usernumber2;
    }

    public void setViplevel(int viplevel2) {
        this.viplevel = viplevel2;
    }

}
