/*
 * Gives the notification text for a session-content message: the attachment's content, or a fixed
 * placeholder string when that content is null or empty.
 */
package app.chat.holder;

import android.text.TextUtils;

import com.qiyukf.desk.R;
import com.qiyukf.desk.protocol.notification.SessionContentNotification;

public class ContentNotificationViewHolder extends NotificationTextViewHolder {

    @Override
    protected String buildMessageText() {
        SessionContentNotification notification = (SessionContentNotification) message.getAttachment();
        String content = notification.getContent();
        if (!TextUtils.isEmpty(content)) {
            return notification.getContent();
        }
        return context.getString(R.string.temp_invisible_chat_content);
    }
}
