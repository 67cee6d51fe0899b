/*
 * Sends the state int given to the constructor to service 3, command 14 as the only field of the
 * body; the state cannot change after construction.
 */
package com.qiyukf.desk.nimlib.biz.request.sys;

import com.qiyukf.desk.nimlib.biz.request.Request;
import com.qiyukf.desk.nimlib.push.packet.pack.Pack;

public class UpdateUserStateRequest extends Request {

    private int state;

    public UpdateUserStateRequest(int state) {
        this.state = state;
    }

    @Override
    public Pack packRequest() {
        Pack pack = new Pack();
        pack.putInt(state);
        return pack;
    }

    @Override
    public byte getServiceId() {
        return 3;
    }

    @Override
    public byte getCommandId() {
        return 14;
    }
}
