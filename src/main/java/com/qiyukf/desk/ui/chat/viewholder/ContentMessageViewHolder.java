package com.qiyukf.desk.ui.chat.viewholder;

import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.protocol.notification.ContentNotification;

import app.util2.ImageUrlUtil;

/** A text bubble showing a ContentNotification (rich content such as a knowledge-base answer). */
public class ContentMessageViewHolder extends TextMessageViewHolder {

    /** The content is HTML: its words, links and pictures, shown as the knowledge detail and a bot's rich text show them. */
    @Override
    protected void setTextContent(TextView content) {
        ImageUrlUtil.setRichText(content, ((ContentNotification) message.getAttachment()).getRenderContent(),
                (int) context.getResources().getDimension(R.dimen.msg_item_max_width));
    }
}
