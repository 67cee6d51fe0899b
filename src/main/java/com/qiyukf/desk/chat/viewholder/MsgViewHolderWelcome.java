/*
 * A text bubble whose body is the attachment's welcome text instead of the message content, with
 * the same emoticon and link processing and all styling inherited.
 */
package com.qiyukf.desk.chat.viewholder;

import com.qiyukf.desk.chat.emoji.MoonUtil;
import com.qiyukf.desk.chat.helper.SpanUtil;
import com.qiyukf.desk.protocol.notification.WelcomeAttachment;

public class MsgViewHolderWelcome extends MsgViewHolderText {

    @Override
    protected CharSequence getDisplayText() {
        // Any attachment type other than WelcomeAttachment makes this cast throw
        // ClassCastException.
        WelcomeAttachment attachment = (WelcomeAttachment) message.getAttachment();
        CharSequence body = attachment.getWelcome();
        body = MoonUtil.replaceEmoticons(context, body);
        return SpanUtil.replaceWebLinks(context, body);
    }
}
