/*
 * Payload for ServiceCommand 11078 describing a video call offer: whether video is allowed, a
 * reason, the room name, the session id, userImid and a nested VideoConfig. Each field carries a
 * FieldAlias name, and every accessor only reads or assigns its field, with no checks.
 */
package app.protocol.video;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

@ServiceCommand(11078)
public class VideoCallInvitation extends CommandAttachment {
    // 是否允许视频
    @FieldAlias("allowVideoCall")
    private int allowVideoCall;

    // 原因
    @FieldAlias("reason")
    private String reason;

    // roomName
    @FieldAlias("roomName")
    private String roomName;

    // sessionId
    @FieldAlias("sessionid")
    private long sessionId;

    // userImid
    @FieldAlias("userImid")
    private String userImid;

    // videoConfig
    @FieldAlias("videoConfig")
    private VideoConfig videoConfig;

    public int getAllowVideoCall() {
        return allowVideoCall;
    }

    public String getReason() {
        return reason;
    }

    public String getRoomName() {
        return roomName;
    }

    /**
     * Backed by the field tagged with the lowercase alias "sessionid", as in the other video
     * payloads; the Java name differs from the alias only in case, so keep both in step when
     * renaming.
     */
    public long getSessionId() {
        return sessionId;
    }

    public String getUserImid() {
        return userImid;
    }

    /**
     * Returns the stored VideoConfig itself, not a copy, so changes made through it alter this
     * invitation; it is null until a value is assigned.
     */
    public VideoConfig getVideoConfig() {
        return videoConfig;
    }

    public void setAllowVideoCall(int allowVideoCall) {
        this.allowVideoCall = allowVideoCall;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserImid(String userImid) {
        this.userImid = userImid;
    }

    public void setVideoConfig(VideoConfig videoConfig) {
        this.videoConfig = videoConfig;
    }
}
