/*
 * Defines the login request, service 2 command 2, whose body is the Property set through setPres,
 * marshalled as a whole.
 */
package com.qiyukf.desk.nimlib.push.biz.request;

import com.qiyukf.desk.nimlib.biz.request.Request;
import com.qiyukf.desk.nimlib.push.packet.marshal.Property;
import com.qiyukf.desk.nimlib.push.packet.pack.Pack;

/**
 * 登录请求
 */

public class LoginRequest extends Request {
    private Property pres;

    @Override
    public Pack packRequest() {
        Pack p = new Pack();
        // setPres must be called before packing, because the body is built from that field alone.
        p.putMarshallable(pres);
        return p;
    }

    @Override
    public byte getServiceId() {
        return 2;
    }

    @Override
    public byte getCommandId() {
        return 2;
    }

    public Property getPres() {
        return pres;
    }

    public void setPres(Property pres) {
        this.pres = pres;
    }
}
