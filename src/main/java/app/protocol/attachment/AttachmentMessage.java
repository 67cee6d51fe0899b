/*
 * Base for template message types. The display text is a fixed string resource, and the template
 * id comes from the CommandName annotation on the concrete subclass, or is null without one. JSON
 * output is delegated to the wrapped CommandAttachment.
 */
package app.protocol.attachment;

import android.content.Context;

import annotation.CommandName;

import com.qiyukf.desk.R;
import com.qiyukf.desk.protocol.AbstractAttachment;
import com.qiyukf.desk.protocol.CommandAttachment;

public abstract class AttachmentMessage extends AbstractAttachment {
    private CommandAttachment attachment;

    @Override
    public String getContent(Context context) {
        return context.getString(R.string.im_template_message_content);
    }

    public final String getTmpId() {
        CommandName commandName = getClass().getAnnotation(CommandName.class);
        if (commandName != null) {
            return commandName.value();
        }
        return null;
    }

    /**
     * This must be called before toJson, which reads this field.
     */
    public void setAttachment(CommandAttachment attachment) {
        this.attachment = attachment;
    }

    @Override
    public String toJson(boolean send) {
        return this.attachment.toJson(send);
    }
}
