/*
 * Request for service 6, command 4 whose body is the single url string given to the constructor,
 * written with putString.
 */
package com.qiyukf.desk.nimlib.biz.request.misc;

import com.qiyukf.desk.nimlib.biz.request.Request;
import com.qiyukf.desk.nimlib.push.packet.pack.Pack;

public class UploadLogRequest extends Request {

    private String url;

    public UploadLogRequest(String url) {
        this.url = url;
    }

    @Override
    public Pack packRequest() {
        return new Pack().putString(url);
    }

    @Override
    public byte getServiceId() {
        return 6;
    }

    @Override
    public byte getCommandId() {
        return 4;
    }
}
