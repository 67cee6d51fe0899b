/*
 * Renders a message using only the fixed empty layout, with no view lookups and no binding, so the
 * layout file alone decides what appears.
 */
package app.chat.holder;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder;

public class EmptyViewHolder extends MessageViewHolder {
    @Override // com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder
    protected void bindContent() {
    }

    @Override // com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder
    protected int getContentLayoutId() {
        return R.layout.msg_item_empty;
    }

    @Override // com.qiyukf.desk.ui.chat.viewholder.MessageViewHolder
    protected void initContentViews() {
    }
}
