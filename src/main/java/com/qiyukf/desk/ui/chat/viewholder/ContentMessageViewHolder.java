package com.qiyukf.desk.ui.chat.viewholder;

import android.widget.TextView;

import com.qiyukf.desk.protocol.notification.ContentNotification;

/** A text bubble showing a ContentNotification (rich content such as a knowledge-base answer). */
public class ContentMessageViewHolder extends TextMessageViewHolder {

    @Override
    protected void setTextContent(TextView content) {
        setRichText(content, ((ContentNotification) message.getAttachment()).getRenderContent());
    }
}
