/*
 * Sends to service 2, command 8 a collection of device ids packed by PackHelper; the constructor
 * puts exactly one id in it.
 */
package com.qiyukf.desk.nimlib.biz.request.sys;

import com.qiyukf.desk.nimlib.biz.request.Request;
import com.qiyukf.desk.nimlib.push.packet.pack.Pack;
import com.qiyukf.desk.nimlib.push.packet.pack.PackHelper;

import java.util.ArrayList;
import java.util.List;

public class KickSelfRequest extends Request {

    /**
     * Sized for one entry because only the constructor adds to it; it is package-private, so code
     * in the same package can still change it.
     */
    List<String> deviceIdList = new ArrayList<>(1);

    public KickSelfRequest(String deviceId) {
        deviceIdList.add(deviceId);
    }

    @Override
    public Pack packRequest() {
        Pack pack = new Pack();
        PackHelper.packCollection(pack, deviceIdList);
        return pack;
    }

    @Override
    public byte getServiceId() {
        return 2;
    }

    @Override
    public byte getCommandId() {
        return 8;
    }
}
