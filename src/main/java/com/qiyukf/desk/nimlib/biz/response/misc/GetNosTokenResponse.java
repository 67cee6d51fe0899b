/*
 * Decodes a reply holding a varint count followed by that many Property records, which are kept in
 * order as tokens.
 */
package com.qiyukf.desk.nimlib.biz.response.misc;

import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.ResponseID;
import com.qiyukf.desk.nimlib.push.packet.marshal.Property;
import com.qiyukf.desk.nimlib.push.packet.pack.PackHelper;
import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取NOS上传通道信息
 */
@ResponseID(command = "1", service = 6)
public class GetNosTokenResponse extends Response {

    private List<Property> tokens;

    @Override
    public Unpack unpackBody(Unpack unpacker) throws Exception {
        // A fresh list is built on each call, so a count of zero yields an empty list, while
        // getTokens stays null until the body is parsed.
        tokens = new ArrayList<>();
        int length = unpacker.popVarInt();
        for (int i = 0; i < length; i++) {
            Property p = PackHelper.unpackProperty(unpacker);
            tokens.add(p);
        }
        return null;
    }

    public List<Property> getTokens() {
        return tokens;
    }
}
