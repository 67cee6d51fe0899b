/*
 * Shows a text bubble whose body is the label taken from one of four attachment kinds. Emoji are
 * parsed in that label first, and text spans are applied after. The recall action is turned off
 * for these messages.
 */
package app.chat.attachment;

import android.text.SpannableString;
import android.widget.TextView;

import app.chat.TextSpans;
import app.template.BotFormCard;
import app.template.SummaryAttachment;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.MsgAttachment;
import com.qiyukf.desk.protocol.bot.request.MixReplyRequest;
import com.qiyukf.desk.protocol.bot.request.TextRequest;
import com.qiyukf.desk.ui.chat.viewholder.TextMessageViewHolder;
import app.emoji.EmojiTextUtil;
public class SummaryTextHolder extends TextMessageViewHolder {

    @Override
    protected boolean showRecallAction() {
        return false;
    }

    @Override
    protected void setTextContent(TextView bodyTextView) {
        MsgAttachment attachment = message.getAttachment();
        // The body starts empty, so an attachment of any other type, or no attachment, gives a
        // blank body instead of a failure.
        String content = "";
        if (attachment instanceof SummaryAttachment) {
            content = ((SummaryAttachment) attachment).getLabel();
        } else if (attachment instanceof TextRequest) {
            content = ((TextRequest) attachment).getLabel();
        } else if (attachment instanceof BotFormCard) {
            content = ((BotFormCard) attachment).getLabel();
        } else if (attachment instanceof MixReplyRequest) {
            content = ((MixReplyRequest) attachment).getLabel();
        }
        // Emoji are parsed first and the result goes to TextSpans, so the text shown carries both
        // kinds of formatting.
        SpannableString emojiText = EmojiTextUtil.parseEmoji(context, content);
        bodyTextView.setText(TextSpans.toSpannable(context, emojiText));
    }
}
