/*
 * Carries a message string and an integer type under command 32, with the annotation's offline
 * flag set. It only exposes the parsed values through getters.
 */
package com.qiyukf.desk.protocol.notification;

import annotation.FieldAlias;
import annotation.ServiceCommand;

import com.qiyukf.desk.protocol.CommandAttachment;

@ServiceCommand(
    offline = true,
    value = 32
)
public class TypedMessageNotification extends CommandAttachment {
    @FieldAlias("message")
    private String message;
    @FieldAlias("type")
    private int type;

    public String getMessage() {
        return this.message;
    }

    public int getType() {
        return this.type;
    }
}
