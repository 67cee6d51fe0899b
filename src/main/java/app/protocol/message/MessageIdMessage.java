/*
 * Pairs a client-side message id string with a numeric session id under ServiceCommand 27, using
 * unchecked getters and setters; sessionid reads 0 and msgidClient reads null until set.
 */
package app.protocol.message;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

@ServiceCommand(27)
public class MessageIdMessage extends CommandAttachment {
    @FieldAlias("msgidClient")
    private String msgidClient;

    @FieldAlias("sessionid")
    private long sessionid;

    public String getMsgidClient() {
        return msgidClient;
    }

    public long getSessionid() {
        return sessionid;
    }

    public void setMsgidClient(String msgidClient) {
        this.msgidClient = msgidClient;
    }

    public void setSessionid(long sessionid) {
        this.sessionid = sessionid;
    }
}
