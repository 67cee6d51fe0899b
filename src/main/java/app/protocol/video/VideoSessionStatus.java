/*
 * Payload for ServiceCommand 11093 pairing a session id, aliased "sessionid", with a boolean
 * availability flag.
 */
package app.protocol.video;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

@ServiceCommand(11093)
public class VideoSessionStatus extends CommandAttachment {
    // sessionid
    @FieldAlias("sessionid")
    private long sessionId;

    // 是否可用
    @FieldAlias("available")
    private boolean available;

    public long getSessionId() {
        return sessionId;
    }

    /**
     * The boolean getter uses the "is" prefix, so JavaBeans introspection names the property
     * "available"; it is false until setAvailable runs.
     */
    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }
}
