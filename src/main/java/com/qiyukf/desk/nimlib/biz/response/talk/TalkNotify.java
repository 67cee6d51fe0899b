/*
 * Decodes one Property record as the message of a notification for command ids 2 and 101 of
 * service 7. SystemMsgNotify and the service 101 notify classes inherit this parsing under their
 * own ids.
 */
package com.qiyukf.desk.nimlib.biz.response.talk;

import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.ResponseID;
import com.qiyukf.desk.nimlib.push.packet.marshal.Property;
import com.qiyukf.desk.nimlib.push.packet.pack.PackHelper;
import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;

/**
 * p2p文本消息通知<br>
 */
@ResponseID(command = {"2", "101"}, service = 7)
public class TalkNotify extends Response {

    private Property msg;

    @Override
    public Unpack unpackBody(Unpack unpacker) throws Exception {
        Property p = PackHelper.unpackProperty(unpacker);
        msg = p;
        return null;
    }

    public Property getMsg() {
        return msg;
    }

    // Lets callers replace the parsed message after decoding.
    public void setMsg(Property msg) {
        this.msg = msg;
    }
}
