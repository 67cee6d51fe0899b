/*
 * Supplies a tip's display text: a NotificationAttachment's content via toString, a
 * TextAttachment's text, or otherwise the message content, which is also used when there is no
 * attachment.
 */
package com.qiyukf.uikit.session.viewholder;

import com.qiyukf.nimlib.sdk.msg.attachment.MsgAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.NotificationAttachment;
import com.qiyukf.unicorn.protocol.attach.notification.TextAttachment;

public class MsgViewHolderTips extends MsgViewHolderNotification {

    @Override
    protected String getDisplayText() {
        MsgAttachment attachment = message.getAttachment();
        if (attachment instanceof NotificationAttachment) {
            return ((NotificationAttachment) attachment).getContent().toString();
        } else if (attachment instanceof TextAttachment) {
            return ((TextAttachment) attachment).getText();
        } else {
            return message.getContent();
        }
    }

}
