/*
 * Shows a notification message as text, taken straight from its NotificationText attachment.
 */
package app.chat.holder;

import com.qiyukf.desk.protocol.notification.NotificationText;

public class NotificationTextViewHolder extends TextMessageViewHolder {

    @Override
    protected String buildMessageText() {
        return ((NotificationText) this.message.getAttachment()).getText();
    }
}
