package com.qiyukf.desk.protocol.notification;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

/**
 * 接收cookie的通知，87
 */
@ServiceCommand(0x57)
public class LoginCookieNotification extends CommandAttachment {

    /**
     * cookie
     */
    @FieldAlias("login_cookie")
    private String login_cookie;

}
