/*
 * Payload for ServiceCommand 11089 pairing a session id, aliased "sessionid", with an int type.
 */
package app.protocol.video;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

@ServiceCommand(11089)
public class VideoSessionType extends CommandAttachment {
    // sessionid
    @FieldAlias("sessionid")
    private long sessionId;

    // type
    @FieldAlias("type")
    private int type;


    public long getSessionId() {
        return sessionId;
    }

    /**
     * type is a bare int with no constants for its values defined here, and it defaults to 0.
     */
    public int getType() {
        return type;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
