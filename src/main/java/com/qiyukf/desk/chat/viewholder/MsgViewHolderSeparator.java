/*
 * Renders a centered separator row with no avatar, whose label shows either the
 * unread-messages-start hint or the visitor-entered hint. The choice depends on the type of the
 * message's attachment. The base class drives the flow: getContentResId picks the layout,
 * inflateContentView caches the label, and bindContentView sets its text for each message.
 */
package com.qiyukf.desk.chat.viewholder;

import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.chat.attahment.UnreadStartAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.MsgAttachment;
import com.qiyukf.desk.protocol.notification.VisitorInAttachment;

/**
 * 分隔线: 未读消息起始提示、访客进入提示
 *
 */

public class MsgViewHolderSeparator extends MsgViewHolderBase {

    private TextView descLabel;

    @Override
    protected int getContentResId() {
        return R.layout.nim_message_item_separator;
    }

    @Override
    protected void inflateContentView() {
        descLabel = (TextView) findViewById(R.id.message_item_separator_desc);
    }

    @Override
    protected boolean isMiddleItem() {
        return true;
    }

    @Override
    protected boolean showAvatar() {
        return false;
    }

    @Override
    protected void bindContentView() {
        MsgAttachment attachment = message.getAttachment();
        // For any other attachment type the label is not set here, so it keeps whatever text it
        // last held.
        if (attachment instanceof UnreadStartAttachment) {
            descLabel.setText(R.string.unread_message_start_tips);
        } else if (attachment instanceof VisitorInAttachment) {
            descLabel.setText(R.string.main_message_type_visitor_in);
        }
    }
}
