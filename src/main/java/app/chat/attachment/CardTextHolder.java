package app.chat.attachment;

import android.text.TextUtils;
import android.widget.TextView;

import app.template.CardLayoutCard;
import com.qiyukf.desk.ui.chat.viewholder.TextMessageViewHolder;

import java.util.List;

/**
 * Base of the bot card bubbles that the agent sees as plain text: each subclass turns its card into
 * lines (label first, then one line per entry). The recall action is off, as for other bot cards.
 */
abstract class CardTextHolder extends TextMessageViewHolder {

    @Override
    protected boolean showRecallAction() {
        return false;
    }

    @Override
    protected void setTextContent(TextView bodyTextView) {
        StringBuilder text = new StringBuilder();
        appendLines(text);
        setRichText(bodyTextView, text.toString().trim());
    }

    /** Adds the card's lines to text. */
    protected abstract void appendLines(StringBuilder text);

    protected static void line(StringBuilder text, String value) {
        if (!TextUtils.isEmpty(value)) {
            text.append(value).append('\n');
        }
    }

    /** The text items of each row, joined by spaces; images are left out. */
    protected static void rows(StringBuilder text, List<List<CardLayoutCard.CardLayoutText>> rows) {
        if (rows == null) {
            return;
        }
        for (List<CardLayoutCard.CardLayoutText> row : rows) {
            StringBuilder rowText = new StringBuilder();
            if (row != null) {
                for (CardLayoutCard.CardLayoutText item : row) {
                    if (item != null && !CardLayoutCard.CardLayoutText.TYPE_IMG.equals(item.getType()) && !TextUtils.isEmpty(item.getValue())) {
                        rowText.append(rowText.length() == 0 ? "" : " ").append(item.getValue());
                    }
                }
            }
            line(text, rowText.toString());
        }
    }
}
