/*
 * Holds an announcement pushed under service command 115: a numeric id, a message body and a
 * title, each tagged with its JSON key and exposed through read-only getters.
 */
package com.qiyukf.desk.protocol.notification;

import annotation.FieldAlias;
import annotation.ServiceCommand;

import com.qiyukf.desk.protocol.CommandAttachment;

@ServiceCommand(115)
public class AnnouncementNotification extends CommandAttachment {
    @FieldAlias("id")
    private long id;
    @FieldAlias("msg")
    private String msg;
    @FieldAlias("title")
    private String title;


    public long getId() {

        return this.id;
    }

    public String getMsg() {

        return this.msg;
    }

    public String getTitle() {

        return this.title;
    }
}
