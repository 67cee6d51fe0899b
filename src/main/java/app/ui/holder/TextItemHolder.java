package app.ui.holder;

import android.widget.TextView;

import app.R;
import app.annotation.FieldTag;
import app.base.BaseViewHolder;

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
    protected void bindItem(Object item) {

        if (item instanceof String) {
            titleView.setText((String) item);
        }
    }
}
