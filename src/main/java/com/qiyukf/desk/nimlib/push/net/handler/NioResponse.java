/*
 * Carries a decoded header and the Unpack over its body; errorResponse leaves body null.
 */
package com.qiyukf.desk.nimlib.push.net.handler;

import com.qiyukf.desk.nimlib.biz.request.Request;
import com.qiyukf.desk.nimlib.push.packet.PacketHeader;
import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;

/**
 * 数据包响应结构
 *
 */

public class NioResponse {
    public PacketHeader header;
    public Unpack body;

    /**
     * Builds a reply from a copy of the request header, with the compressed flag cleared and
     * resCode set; a null request gives null.
     */
    public static NioResponse errorResponse(Request request, short resCode) {
        if (request != null) {
            NioResponse response = new NioResponse();
            response.header = request.getPacketHeader().duplicate();
            response.header.clearCompressed();
            response.header.setResCode(resCode);
            return response;
        }
        return null;
    }
}
