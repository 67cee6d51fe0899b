/*
 * Collects the values of an edit under ServiceCommand 58 through setters only; this class declares
 * no getters.
 */
package app.protocol.message;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

@ServiceCommand(58)
public class MessageEditMessage extends CommandAttachment {
    @FieldAlias("content")
    private String content;

    @FieldAlias("editTime")
    private long editTime;

    @FieldAlias("sendingRate")
    private String sendingRate;

    @FieldAlias("sessionid")
    private long sessionid;

    /**
     * msgType starts as "text", and no setter here changes it.
     */
    @FieldAlias("msgType")
    private String msgType = "text";


    public void setContent(String content) {
        this.content = content;
    }

    public void setEditTime(long editTime) {
        this.editTime = editTime;
    }

    /**
     * The rate arrives as a float but is kept as its String.valueOf text, e.g. 0.5f becomes "0.5"
     * and 2f becomes "2.0".
     */
    public void setSendingRate(float sendingRate) {
        this.sendingRate = String.valueOf(sendingRate);
    }

    public void setSessionId(long sessionid) {
        this.sessionid = sessionid;
    }

}
