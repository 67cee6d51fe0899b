/*
 * Payload for ServiceCommand 11076 pairing a session id, aliased "sessionid", with the user's
 * video support value.
 */
package app.protocol.video;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

@ServiceCommand(11076)
public class VideoSupportNotice extends CommandAttachment {
    // sessionid
    @FieldAlias("sessionid")
    private long sessionId;

    // 用户支持视频服务
    @FieldAlias("userSupportVideo")
    private int userSupportVideo;

    public long getSessionId() {
        return sessionId;
    }

    /**
     * userSupportVideo is an int, unlike the boolean available in VideoSessionStatus, so callers
     * compare numbers rather than test a flag.
     */
    public int getUserSupportVideo() {
        return userSupportVideo;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserSupportVideo(int userSupportVideo) {
        this.userSupportVideo = userSupportVideo;
    }
}
