/*
 * Shows a String item as one line of text in view_item_text; any other item type leaves the title
 * unchanged.
 */
package app.ui.holder;

import android.widget.TextView;

import app.R;
import app.annotation.FieldTag;
import com.qiyukf.desk.base.adapter.BaseViewHolder;

/**
 * 文本holder
 */
public class TextItemHolder extends BaseViewHolder<Object> {

    @FieldTag(R.id.title)
    private TextView titleView;

    @Override
    protected int getLayoutId() {
        return R.layout.view_item_text;
    }

    @Override
    protected void bindData(Object item) {

        if (item instanceof String) {
            titleView.setText((String) item);
        }
    }
}
