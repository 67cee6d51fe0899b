/*
 * Shows a centered tip line in the message list using its own text view, and reports itself as not
 * bindable to the base class.
 */
package app.chat.holder;

import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder;

import com.qiyukf.desk.nimlib.sdk.msg.attachment.NullAttachment;

public class TipMessageViewHolder extends MessageViewHolder {
    private TextView textView;

    @Override
    protected boolean isBindable() {
        return false;
    }

    @Override
    protected void bindContent() {
        // Only a NullAttachment sets text, the unsupported-message string; for any other
        // attachment the text view is not touched here.
        if (this.message.getAttachment() instanceof NullAttachment) {
            this.textView.setText(R.string.tip_message_unsupported);
        }
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.msg_item_tip;
    }

    @Override
    protected void initContentViews() {
        this.textView = (TextView) findViewById(R.id.tip_message_text_view);
    }

    @Override
    protected boolean isCentered() {
        return true;
    }
}
