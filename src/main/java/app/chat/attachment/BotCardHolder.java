package app.chat.attachment;

import android.text.SpannableString;
import android.widget.TextView;

import app.chat.TextSpans;
import app.emoji.EmojiTextUtil;
import com.qiyukf.desk.nimlib.sdk.msg.attachment.MsgAttachment;
import com.qiyukf.desk.protocol.bot.request.BotCardRequest;
import com.qiyukf.desk.ui.chat.viewholder.TextMessageViewHolder;

/**
 * Text bubble for a robot card request: shows the card's label. The recall action is turned off.
 */
public class BotCardHolder extends TextMessageViewHolder {

    @Override
    protected boolean showRecallAction() {
        return false;
    }

    @Override
    protected void setTextContent(TextView bodyTextView) {
        MsgAttachment attachment = message.getAttachment();
        String content = attachment instanceof BotCardRequest ? ((BotCardRequest) attachment).getLabel() : "";
        SpannableString emojiText = EmojiTextUtil.parseEmoji(context, content);
        bodyTextView.setText(TextSpans.toSpannable(context, emojiText));
    }
}
