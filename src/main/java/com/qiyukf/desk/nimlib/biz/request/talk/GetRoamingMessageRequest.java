/*
 * Builds a query for stored messages of one session between fromTime and endTime, starting at
 * anchorId and capped by limit. Team sessions go to service 8, command 0x17 and write the account
 * through putStringAsLong. Other sessions go to service 7, command 6 and write it as a plain
 * string. reverse is written into the body, while persist is only exposed to the caller through
 * persist().
 */
package com.qiyukf.desk.nimlib.biz.request.talk;

import com.qiyukf.desk.nimlib.biz.request.Request;
import com.qiyukf.desk.nimlib.push.packet.pack.Pack;
import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;

public class GetRoamingMessageRequest extends Request {

    private String account;

    private SessionTypeEnum sessionType;

    private long fromTime;

    private long endTime;

    private long anchorId;

    private int limit;

    private boolean reverse;

    private boolean persist;

    public GetRoamingMessageRequest(String account, SessionTypeEnum sessionType, long fromTime, long endTime,
            long anchorId, int limit, boolean reverse, boolean persist) {
        this.account = account;
        this.sessionType = sessionType;
        this.fromTime = fromTime;
        this.endTime = endTime;
        this.anchorId = anchorId;
        this.limit = limit;
        this.reverse = reverse;
        this.persist = persist;
    }

    @Override
    public Pack packRequest() {
        Pack pack = new Pack();
        if (sessionType == SessionTypeEnum.Team) {
            pack.putStringAsLong(account);
        } else {
            pack.putString(account);
        }
        pack.putLong(fromTime);
        pack.putLong(endTime);
        pack.putLong(anchorId);
        pack.putInt(limit);
        pack.putBoolean(reverse);
        return pack;
    }

    @Override
    public byte getServiceId() {
        // A null sessionType takes the non-Team branch, giving 7 here and 6 below, because == does
        // not throw. The base class caches the header from the first call.
        return sessionType == SessionTypeEnum.Team ? (byte) 0x8 : 0x07;
    }

    @Override
    public byte getCommandId() {
        return sessionType == SessionTypeEnum.Team ? (byte) 0x17 : 0x06;
    }

    public boolean persist() {
        return persist;
    }

    public boolean reverse() {
        return reverse;
    }
}
