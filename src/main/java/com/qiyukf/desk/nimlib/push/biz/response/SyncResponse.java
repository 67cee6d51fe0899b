/*
 * Parses the sync reply for service 5 command 1 by reading a single long time tag from the body,
 * which is exposed through getTimetag.
 */
package com.qiyukf.desk.nimlib.push.biz.response;

import com.qiyukf.desk.nimlib.biz.response.Response;
import com.qiyukf.desk.nimlib.biz.response.ResponseID;
import com.qiyukf.desk.nimlib.push.packet.pack.Unpack;

/**
 * 同步回复包
 */
@ResponseID(service = 5, command = "1")
public class SyncResponse extends Response {
    private long timetag;

    @Override
    public Unpack unpackBody(Unpack unpack) throws Exception {
        timetag = unpack.popLong();
        return null;
    }

    public long getTimetag() {
        return timetag;
    }
}
