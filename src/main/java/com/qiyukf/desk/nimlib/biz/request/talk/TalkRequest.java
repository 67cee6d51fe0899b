/*
 * Sends a chat message Property to service 7, command 1 as the whole body; SendMessageTask reads
 * the same Property through getMsg so it can change it on retry.
 */
package com.qiyukf.desk.nimlib.biz.request.talk;

import com.qiyukf.desk.nimlib.biz.request.Request;
import com.qiyukf.desk.nimlib.push.packet.marshal.Property;
import com.qiyukf.desk.nimlib.push.packet.pack.Pack;

public class TalkRequest extends Request {

    private Property msg;

    @Override
    public Pack packRequest() {
        return new Pack().putMarshallable(msg);
    }

    @Override
    public byte getServiceId() {
        return 7;
    }

    @Override
    public byte getCommandId() {
        return 1;
    }

    public Property getMsg() {
        return msg;
    }

    public void setMsg(Property msg) {
        this.msg = msg;
    }
}
