package app.protocol.message;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

/**
 * 客服已读访客消息(cmd 131)
 */
@ServiceCommand(131)
public class SessionRefreshNotification extends CommandAttachment {

    @FieldAlias("sessionid")
    private String sessionid;

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }
}
