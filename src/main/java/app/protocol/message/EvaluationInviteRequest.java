package app.protocol.message;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

/**
 * 请访客评价(cmd 300)；结果也以 cmd 300 回来(EvaluationInviteNotification)
 */
@ServiceCommand(300)
public class EvaluationInviteRequest extends CommandAttachment {

    @FieldAlias("sessionid")
    private long sessionId;

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }
}
