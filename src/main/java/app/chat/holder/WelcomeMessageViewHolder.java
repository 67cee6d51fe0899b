/*
 * Shows a welcome notification as a text message with the recall action turned off. setTextContent
 * uses the rich text with image loading when the attachment is marked rich text, and otherwise the
 * plain welcome with emoji and spans.
 */
package app.chat.holder;

import android.text.SpannableString;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.protocol.notification.WelcomeNotification;
import com.qiyukf.desk.ui.chat.viewholder.TextMessageViewHolder;

import app.chat.TextSpans;

import app.util2.ImageUrlUtil;

import app.emoji.EmojiTextUtil;
public class WelcomeMessageViewHolder extends TextMessageViewHolder {
    @Override
    protected boolean showRecallAction() {
        return false;
    }

    @Override
    protected void setTextContent(TextView contentView) {
        WelcomeNotification welcome = (WelcomeNotification) message.getAttachment();
        // Rich and plain content come from separate fields, getWelcome_rt and getWelcome, picked
        // by isRichText.
        if (welcome.isRichText()) {
            int margin = (int) contentView.getResources().getDimension(R.dimen.simple_margin_middle);
            // Rich text is loaded with the middle-margin dimension, as for HTML in option lists.
            ImageUrlUtil.loadRichText(contentView, welcome.getWelcome_rt(), margin);
        } else {
            SpannableString spannable = EmojiTextUtil.parseEmoji(this.context, welcome.getWelcome());
            contentView.setText(TextSpans.toSpannable(this.context, spannable));
        }
    }
}
