/*
 * Payload for ServiceCommand 11127 carrying a session id, a user id and a user name, each under
 * its own FieldAlias name.
 */
package app.protocol.video;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

@ServiceCommand(11127)
public class VideoUserInfo extends CommandAttachment {
    // sessionId
    @FieldAlias("sessionid")
    private long sessionId;

    // userId
    @FieldAlias("userid")
    private long userId;

    // 用户名称
    @FieldAlias("userName")
    private String userName;

    public long getSessionId() {
        return sessionId;
    }

    /**
     * Backed by a long under the lowercase alias "userid". The session id likewise uses
     * "sessionid", while userName keeps its camel-case alias.
     */
    public long getUserId() {
        return userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
