/*
 * Returns the TextNotification attachment's content as the notification text.
 */
package app.chat.holder;

import com.qiyukf.desk.protocol.notification.TextNotification;

public class TextNotificationViewHolder extends NotificationTextViewHolder {

    @Override
    protected String buildMessageText() {
        TextNotification notification = (TextNotification) message.getAttachment();
        return notification.getContent();
    }
}
