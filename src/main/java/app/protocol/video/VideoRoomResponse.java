/*
 * Payload for ServiceCommand 11097 reporting on a video room: an int code and error text alongside
 * the room name, the session id and a nested VideoConfig. Its accessors only read or assign
 * fields.
 */
package app.protocol.video;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

@ServiceCommand(11097)
public class VideoRoomResponse extends CommandAttachment {
    // 错误编码
    @FieldAlias("code")
    private int code;

    // 错误信息
    @FieldAlias("error")
    private String error;

    // roomName
    @FieldAlias("roomName")
    private String roomName;

    // sessionId
    @FieldAlias("sessionid")
    private long sessionId;

    /**
     * Same nested VideoConfig type as VideoCallInvitation's videoConfig, so any change to
     * VideoConfig affects both payloads.
     */
    @FieldAlias("videoConfig")
    private VideoConfig videoConfig;

    /**
     * Until setCode runs, code holds Java's int default of 0, and error, roomName and videoConfig
     * hold null.
     */
    public int getCode() {
        return code;
    }

    public String getError() {
        return error;
    }

    public String getRoomName() {
        return roomName;
    }

    public long getSessionId() {
        return sessionId;
    }

    public VideoConfig getVideoConfig() {
        return videoConfig;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setVideoConfig(VideoConfig videoConfig) {
        this.videoConfig = videoConfig;
    }
}
