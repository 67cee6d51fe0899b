/*
 * Decodes the reply to a service 7, command 1 request as a single Property record holding the
 * message info; YsfTalkResponse reuses this parsing for service 101.
 */
package com.qiyukf.desk.nimlib.biz.response.talk;

import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.ResponseID;
import com.qiyukf.desk.nimlib.push.packet.marshal.Property;
import com.qiyukf.desk.nimlib.push.packet.pack.PackHelper;
import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;

/**
 * p2p文本消息请求<br>
 */
@ResponseID(command = "1", service = 7)
public class TalkResponse extends Response {

    /**
     * Null until unpackBody has run on a body.
     */
    private Property msgInfo;

    @Override
    public Unpack unpackBody(Unpack unpacker) throws Exception {
        Property p = PackHelper.unpackProperty(unpacker);
        msgInfo = p;
        return null;
    }

    public Property getMsgInfo() {
        return msgInfo;
    }

}
