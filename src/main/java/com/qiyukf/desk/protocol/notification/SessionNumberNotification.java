/*
 * Pairs a number string with an int session id, exposed through plain accessors.
 */
package com.qiyukf.desk.protocol.notification;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

@ServiceCommand(132)
public class SessionNumberNotification extends CommandAttachment {

    @FieldAlias("number")
    private String number;

    /**
     * An int, as in SessionCloseNotification, but not the String type used by
     * SessionStartNotification.
     */
    @FieldAlias("sessionid")
    private int sessionid;

    public String getNumber() {
        return this.number;
    }

    public int getSessionid() {
        return this.sessionid;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setSessionid(int sessionid) {
        this.sessionid = sessionid;
    }
}
