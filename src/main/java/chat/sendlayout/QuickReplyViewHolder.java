package chat.sendlayout;

import android.text.Html;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.base.adapter.BaseViewHolder;

import app.model3.QuickReply;

/** A quick reply suggested while typing: its keyword and the start of its content. */
public class QuickReplyViewHolder extends BaseViewHolder<QuickReply> {

    private TextView keywordText;
    private TextView contentText;

    @Override
    protected int getLayoutId() {
        return R.layout.item_quick_reply;
    }

    @Override
    protected void initViews() {
        keywordText = findView(R.id.quick_reply_keyword);
        contentText = findView(R.id.quick_reply_content);
    }

    @Override
    protected void bindData(QuickReply item) {
        keywordText.setText(item.getKeyword());
        String content = item.getContentSimple() != null ? item.getContentSimple() : item.getContent();
        contentText.setText(item.isContentRich() && content != null ? Html.fromHtml(content).toString() : content);
    }
}
