/*
 * Sends a command Property to service 7, command 7, the body being that Property alone; the layout
 * matches TalkRequest, differing only in command id.
 */
package com.qiyukf.desk.nimlib.biz.request.talk;

import com.qiyukf.desk.nimlib.biz.request.Request;
import com.qiyukf.desk.nimlib.push.packet.marshal.Property;
import com.qiyukf.desk.nimlib.push.packet.pack.Pack;

public class CommandRequest extends Request {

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
        return 7;
    }

    public Property getMsg() {
        return msg;
    }

    public void setMsg(Property msg) {
        this.msg = msg;
    }
}
