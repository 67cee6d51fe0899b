/*
 * Payload for ServiceCommand 11099 holding one long under the alias "illegalUid", read and written
 * through a plain getter and setter.
 */
package app.protocol.video;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

@ServiceCommand(11099)
public class IllegalUidNotice extends CommandAttachment {
    // 不合法的uid
    @FieldAlias("illegalUid")
    private long illegalUid;

    public long getIllegalUid() {
        return illegalUid;
    }

    public void setIllegalUid(long illegalUid) {
        this.illegalUid = illegalUid;
    }
}
