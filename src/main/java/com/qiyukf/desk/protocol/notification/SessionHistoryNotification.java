package com.qiyukf.desk.protocol.notification;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

/**
 * 访客端请求了会话记录(cmd 500)：此前的未读消息记为已读
 */
@ServiceCommand(500)
public class SessionHistoryNotification extends CommandAttachment {

    @FieldAlias("sessionid")
    private String sessionid;

    public String getSessionid() {
        return sessionid;
    }
}
