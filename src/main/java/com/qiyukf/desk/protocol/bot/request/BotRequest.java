/*
 * Base for bot messages: they always count toward unread and must supply their content as a JSON
 * template.
 */
package com.qiyukf.desk.protocol.bot.request;

import app.protocol.attachment.AttachmentMessage;

import org.json.JSONObject;

public abstract class BotRequest extends AttachmentMessage {

    @Override
    public boolean countToUnread() {
        return true;
    }

    public abstract JSONObject getTemplate();

}
