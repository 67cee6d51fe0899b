package chat.sendlayout;

import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.base.adapter.BaseViewHolder;

import app.color.ColorResolver;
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
        // The adapter's host is the text typed so far, which is highlighted in the keyword.
        Object typed = getAdapter().getHost();
        String keyword = item.getKeyword() == null ? "" : item.getKeyword();
        SpannableString text = new SpannableString(keyword);
        int start = typed instanceof String && ((String) typed).length() > 0 ? keyword.indexOf((String) typed) : -1;
        if (start >= 0) {
            text.setSpan(new ForegroundColorSpan(ColorResolver.getColor(context, R.color.ysf_blue_337EFF)),
                    start, start + ((String) typed).length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        keywordText.setText(text);
        String content = item.getContentSimple() != null ? item.getContentSimple() : item.getContent();
        contentText.setText(item.isContentRich() && content != null ? Html.fromHtml(content).toString() : content);
    }
}
