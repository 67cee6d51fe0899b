/*
 * Defines the logout request, service 2 command 6, whose body is an empty Pack.
 */
package com.qiyukf.desk.nimlib.push.biz.request;

import com.qiyukf.desk.nimlib.biz.request.Request;
import com.qiyukf.desk.nimlib.push.packet.pack.Pack;

/**
 * 登出请求
 */

public class LogoutRequest extends Request {
    @Override
    public Pack packRequest() {
        return new Pack();
    }

    @Override
    public byte getServiceId() {
        return 2;
    }

    @Override
    public byte getCommandId() {
        return 6;
    }
}
