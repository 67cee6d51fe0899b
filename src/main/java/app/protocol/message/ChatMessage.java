/*
 * Carries a chat payload under ServiceCommand 20 as five private fields, each tagged with a
 * FieldAlias equal to its own name. Plain getters and setters with no checks let nulls and empty
 * strings pass straight through.
 */
package app.protocol.message;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

@ServiceCommand(20)
public class ChatMessage extends CommandAttachment {

    @FieldAlias("body")
    private String body;

    @FieldAlias("from")
    private String from;

    /**
     * platform is a primitive int, so it reads 0 until set, while the string fields read null.
     */
    @FieldAlias("platform")
    private int platform;

    @FieldAlias("to")
    private String to;

    @FieldAlias("type")
    private String type;

    public String getBody() {
        return body;
    }

    public String getFrom() {
        return from;
    }

    public int getPlatform() {
        return platform;
    }

    public String getTo() {
        return to;
    }

    public String getType() {
        return type;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setType(String type) {
        this.type = type;
    }
}
