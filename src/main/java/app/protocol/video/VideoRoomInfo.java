/*
 * Payload for ServiceCommand 11086 carrying a room name and a session id.
 */
package app.protocol.video;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

@ServiceCommand(11086)
public class VideoRoomInfo extends CommandAttachment {
    // 聊天室名称
    @FieldAlias("roomName")
    private String roomName;

    // sessionId
    @FieldAlias("sessionid")
    private long sessionId;

    public String getRoomName() {
        return roomName;
    }

    /**
     * The session id is stored under the lowercase alias "sessionid", the same alias the other
     * video payloads use for their session field.
     */
    public long getSessionId() {
        return sessionId;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }
}
