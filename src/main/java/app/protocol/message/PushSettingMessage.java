/*
 * Gathers a channel, an on/off flag and a token under ServiceCommand 114; only the token can be
 * read back.
 */
package app.protocol.message;

import annotation.FieldAlias;
import annotation.ServiceCommand;
import com.qiyukf.desk.protocol.CommandAttachment;

@ServiceCommand(114)
public class PushSettingMessage extends CommandAttachment {
    public static final int TOGGLE_OFF = 0;
    public static final int TOGGLE_ON = 1;

    /**
     * channel is a boxed Integer that stays null until setChannel is called, while isOpen is a
     * primitive that starts at 0, the same value as TOGGLE_OFF.
     */
    @FieldAlias("push_chn")
    private Integer channel;

    @FieldAlias("is_open")
    private int isOpen;

    @FieldAlias("push_token")
    private String token;

    public String getToken() {
        return token;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setIsOpen(int isOpen) {
        this.isOpen = isOpen;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
