/*
 * Carries one session's state as a request: Team sessions go to service 8, command 23, and every
 * other type to service 7, command 6. The body is written in a fixed order: id, message time,
 * update time, session time, unread count, pinned flag. The muted flag is kept only for getMuted
 * and is not written to the body.
 */
package app.message4;

import com.qiyukf.desk.nimlib.sdk.msg.constant.SessionTypeEnum;

import com.qiyukf.desk.nimlib.push.packet.pack.Pack;
import com.qiyukf.desk.nimlib.biz.request.Request;

public class SessionMessage extends Request {

    private String sessionId;
    private SessionTypeEnum sessionType;
    private long msgTime;
    private long updateTime;
    private long sessionTime;
    private int unreadCount;
    private boolean pinned;
    private boolean muted;

    public SessionMessage(String sessionId, SessionTypeEnum sessionType, long msgTime, long updateTime, long sessionTime, int unreadCount, boolean pinned, boolean muted) {
        this.sessionId = sessionId;
        this.sessionType = sessionType;
        this.msgTime = msgTime;
        this.updateTime = updateTime;
        this.sessionTime = sessionTime;
        this.unreadCount = unreadCount;
        this.pinned = pinned;
        this.muted = muted;
    }

    @Override
    public byte getCommandId() {
        // getServiceId and packRequest test the same Team condition, so service, command and id
        // encoding always change together.
        if (sessionType == SessionTypeEnum.Team) {
            return 23;
        }
        return 6;
    }

    @Override
    public byte getServiceId() {
        if (sessionType == SessionTypeEnum.Team) {
            return 8;
        }
        return 7;
    }

    @Override
    public Pack packRequest() {
        Pack writer = new Pack();
        if (sessionType == SessionTypeEnum.Team) {
            // Team ids are sent as a long built from the id string; other ids go out as a string.
            writer.putStringAsLong(sessionId);
        } else {
            writer.putString(sessionId);
        }
        // The field order here is the wire layout; reordering these calls changes the body.
        writer.putLong(msgTime);
        writer.putLong(updateTime);
        writer.putLong(sessionTime);
        writer.putInt(unreadCount);
        writer.putBoolean(pinned);
        return writer;
    }

    public boolean getMuted(){
        return this.muted;
    }

    public boolean getPinned(){
        return this.pinned;
    }
}
