package com.qiyukf.desk.ui.chat.viewholder;

import android.text.TextUtils;
import android.widget.TextView;

import com.qiyukf.desk.protocol.notification.ContentNotification;

import app.chat.TextSpans;
import app.emoji.EmojiTextUtil;

/** A text bubble showing a ContentNotification (rich content such as a knowledge-base answer). */
public class ContentMessageViewHolder extends TextMessageViewHolder {

    /** The content is HTML, as its copy text reads it: its words with their links and images, less the line breaks its blocks end with. */
    @Override
    protected void setTextContent(TextView content) {
        String html = ((ContentNotification) message.getAttachment()).getRenderContent();
        CharSequence text = EmojiTextUtil.buildSpannableWithImages(context, TextUtils.isEmpty(html) ? "" : html, content);
        int end = text.length();
        while (end > 0 && text.charAt(end - 1) == '\n') {
            end--;
        }
        content.setText(TextSpans.toSpannable(context, text.subSequence(0, end)));
    }
}
