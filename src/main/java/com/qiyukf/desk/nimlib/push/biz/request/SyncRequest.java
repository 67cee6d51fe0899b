/*
 * Defines the sync request, service 5 command 1, whose body is the tag Property passed to setTags.
 * LoginResponseHandler fills it with two sync tags, each mapped to 0, right after a successful
 * login.
 */
package com.qiyukf.desk.nimlib.push.biz.request;

import com.qiyukf.desk.nimlib.biz.request.Request;
import com.qiyukf.desk.nimlib.push.packet.marshal.Property;
import com.qiyukf.desk.nimlib.push.packet.pack.Pack;

/**
 * 同步请求
 */

public class SyncRequest extends Request {
    private Property tags;

    @Override
    public Pack packRequest() {
        return new Pack().putMarshallable(tags);
    }

    @Override
    public byte getServiceId() {
        return 5;
    }

    @Override
    public byte getCommandId() {
        return 1;
    }

    public void setTags(Property tags) {
        this.tags = tags;
    }
}
