/*
 * Decodes service 7, command 6 replies as a varint count followed by that many Property records,
 * kept in the order they arrive.
 */
package com.qiyukf.desk.nimlib.biz.response.talk;

import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.ResponseID;
import com.qiyukf.desk.nimlib.push.packet.marshal.Property;
import com.qiyukf.desk.nimlib.push.packet.pack.PackHelper;
import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取历史消息
 */
@ResponseID(command = "6", service = 7)
public class GetRoamingMessageResponse extends Response {

    private List<Property> msgs;

    @Override
    public Unpack unpackBody(Unpack unpacker) throws Exception {
        int length = unpacker.popVarInt();
        // Each call replaces the list, and a zero count gives an empty list; getMsgs returns null
        // before any body is parsed.
        msgs = new ArrayList<>(length);
        for (int i = 0; i < length; i++) {
            Property p = PackHelper.unpackProperty(unpacker);
            msgs.add(p);
        }
        return null;
    }

    public List<Property> getMsgs() {
        return msgs;
    }
}
