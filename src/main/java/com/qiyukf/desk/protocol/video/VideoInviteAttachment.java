package com.qiyukf.desk.protocol.video;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

/**
 * 视频会话结束 (cmd 11089): the video session with this id has ended (hung up here or on the other side); screens that
 * show an invitation or a queue entry for it close it.
 */
@ServiceCommand(11089)
public class VideoInviteAttachment extends CommandAttachment {

    @FieldAlias("sessionid")
    private long sessionId;

    public long getSessionId() {
        return sessionId;
    }
}
