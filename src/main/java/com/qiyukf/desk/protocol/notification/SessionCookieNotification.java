package com.qiyukf.desk.protocol.notification;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

/**
 * 当前登录会话的cookie，85：与本地QIYUFIXED_SESSIONID不一致时下线
 */
@ServiceCommand(0x55)
public class SessionCookieNotification extends CommandAttachment {

    @FieldAlias("cookie")
    private String cookie;

    public String getCookie() {
        return cookie;
    }
}
