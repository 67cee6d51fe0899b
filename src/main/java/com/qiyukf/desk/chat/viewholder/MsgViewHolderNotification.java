/*
 * Shows a centred text notice with no avatar. The text is the message content, or, when the
 * attachment is a YsfAttachmentBase, a string picked by its command id. It then goes through
 * emoticon and tag matching, and its links are made clickable.
 */
package com.qiyukf.desk.chat.viewholder;

import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.application.AppProfile;
import com.qiyukf.desk.chat.emoji.MoonUtil;
import com.qiyukf.desk.config.UICustomization;
import com.qiyukf.desk.nimlib.session.MsgHelper;
import com.qiyukf.desk.protocol.notification.CloseWarningAttachment;
import com.qiyukf.desk.protocol.notification.SessionEndAttachment;
import com.qiyukf.desk.protocol.notification.YsfAttachmentBase;

public class MsgViewHolderNotification extends MsgViewHolderBase {
    protected TextView notificationTextView;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_notification;
    }

    @Override
    protected void inflateContentView() {
        // The base inflate has already put the notice layout into the content container, so its
        // label can be found here.
        notificationTextView = (TextView) view.findViewById(R.id.message_item_notification_label);

        // A tip size of 0 or less, or a colour of 0, leaves the layout default.
        UICustomization cons = AppProfile.getCustomization();
        if (cons != null) {
            if (cons.tipsTextSize > 0) {
                notificationTextView.setTextSize(cons.tipsTextSize);
            }
            if (cons.tipsTextColor != 0) {
                notificationTextView.setTextColor(cons.tipsTextColor);
            }
        }
    }

    @Override
    protected void bindContentView() {
        handleTextNotification(getDisplayText());
    }

    protected String getDisplayText() {
        // A null attachment also fails this test and falls back to the content.
        if (!(message.getAttachment() instanceof YsfAttachmentBase)) {
            return message.getContent();
        }

        final YsfAttachmentBase attachment = (YsfAttachmentBase) message.getAttachment();
        switch (attachment.getCmdId()) {
            case 18: // 访客离开
                return context.getString(R.string.main_message_type_visitor_out);
            case 71: // 会话超时关闭
                return context.getString(R.string.main_message_type_session_close_timeout);
            case 70: // 会话关闭提醒
                // The casts here assume the attachment class matches its command id; a mismatch
                // throws ClassCastException.
                return ((CloseWarningAttachment) attachment).getMessage();
            case 84: // 会话结束
                return MsgHelper.getSessionEndReason(context, ((SessionEndAttachment) attachment).getCloseType());
            default:
                // Any other command id shows the plain message content.
                return message.getContent();
        }
    }

    private void handleTextNotification(String string) {
        MoonUtil.matchEmoticonAndATags(context, notificationTextView, string);
        // Needed so that links made by the matching step respond to taps.
        notificationTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected boolean isMiddleItem() {
        // Makes the base class centre the row and skip the bubble background; showAvatar returning
        // false hides both avatars.
        return true;
    }

    @Override
    protected boolean showAvatar() {
        return false;
    }
}
