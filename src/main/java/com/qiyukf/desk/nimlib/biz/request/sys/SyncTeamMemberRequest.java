/*
 * Requests team member sync from service 5, command 2, sending each team id paired with its time
 * tag.
 */
package com.qiyukf.desk.nimlib.biz.request.sys;

import com.qiyukf.desk.nimlib.biz.request.Request;
import com.qiyukf.desk.nimlib.push.packet.pack.Pack;

import java.util.Map;

public class SyncTeamMemberRequest extends Request {

    private Map<String, Long> tid2Timetags;

    public SyncTeamMemberRequest(Map<String, Long> timetags) {
        this.tid2Timetags = timetags;
    }

    @Override
    public Pack packRequest() {
        Pack pack = new Pack();
        // The entry count goes first as a varint, then per entry the id via putStringAsLong and
        // the tag as a long; two teams write 2 and two pairs. A null tag throws when unboxed.
        pack.putVarInt(tid2Timetags.size());
        for (Map.Entry<String, Long> entry : tid2Timetags.entrySet()) {
            pack.putStringAsLong(entry.getKey());
            pack.putLong(entry.getValue());
        }
        return pack;
    }

    @Override
    public byte getServiceId() {
        return 5;
    }

    @Override
    public byte getCommandId() {
        return 2;
    }
}
