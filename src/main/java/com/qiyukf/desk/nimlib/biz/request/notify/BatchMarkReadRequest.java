/*
 * Marks several items read in one request to service 4, command 5. The body starts with a
 * caller-set service byte and command byte, then the ids.
 */
package com.qiyukf.desk.nimlib.biz.request.notify;

import com.qiyukf.desk.nimlib.biz.request.Request;
import com.qiyukf.desk.nimlib.push.packet.pack.Pack;

import java.util.List;

public class BatchMarkReadRequest extends Request {

    private byte sid;
    private byte cid;
    private List<Long> idList;

    @Override
    public Pack packRequest() {
        Pack pack = new Pack();
        pack.putByte(sid);
        pack.putByte(cid);

        // The count goes first as a varint so the reader knows how many longs follow; ids [7, 9]
        // write 2, then 7 and 9. idList must be set first or size() throws NullPointerException.
        pack.putVarInt(idList.size());
        for (Long id : idList) {
            pack.putLong(id);
        }

        return pack;
    }

    @Override
    public byte getServiceId() {
        return 4;
    }

    @Override
    public byte getCommandId() {
        return 5;
    }

    public void setSid(byte sid) {
        this.sid = sid;
    }

    public void setCid(byte cid) {
        this.cid = cid;
    }

    public void setIdList(List<Long> idList) {
        this.idList = idList;
    }
}
