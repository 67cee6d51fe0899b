/*
 * Decodes a kick-out notification body of two ints, the client type and then the reason, in that
 * fixed order.
 */
package com.qiyukf.desk.nimlib.biz.response.sys;

import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.ResponseID;
import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;

/**
 * 被踢通知<br>
 */
@ResponseID(command = "5", service = 2)
public class KickOutNotify extends Response {

    private int clientType;

    private int reason;

    @Override
    public Unpack unpackBody(Unpack unpacker) throws Exception {
        // The reading order must match the wire layout; swapping these two lines would exchange
        // the values.
        clientType = unpacker.popInt();
        reason = unpacker.popInt();
        return null;
    }

    public int getReason() {
        return reason;
    }

    public int getClientType() {
        return clientType;
    }
}
