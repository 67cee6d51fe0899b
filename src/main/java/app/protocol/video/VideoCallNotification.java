package app.protocol.video;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

/**
 * 向访客发起视频通话(cmd 11078)；回复为 VideoCallInvitation
 */
@ServiceCommand(11078)
public class VideoCallNotification extends CommandAttachment {

    @FieldAlias("sessionid")
    private long sessionId;

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }
}
