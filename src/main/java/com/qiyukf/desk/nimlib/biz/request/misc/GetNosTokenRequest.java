/*
 * Asks service 6, command 1 with a body holding only the count as an int; count stays 0 unless
 * setCount is called before packing.
 */
package com.qiyukf.desk.nimlib.biz.request.misc;

import com.qiyukf.desk.nimlib.biz.request.Request;
import com.qiyukf.desk.nimlib.push.packet.pack.Pack;

public class GetNosTokenRequest extends Request {

    private int count;

    @Override
    public Pack packRequest() {
        return new Pack().putInt(count);
    }

    @Override
    public byte getServiceId() {
        return 6;
    }

    @Override
    public byte getCommandId() {
        return 1;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
