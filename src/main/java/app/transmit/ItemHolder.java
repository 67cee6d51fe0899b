/*
 * View holder for one selectable target row, showing its name and a divider line beneath it.
 */
package app.transmit;

import android.view.View;
import android.widget.TextView;

import app.annotation.FieldTag;

import com.qiyukf.desk.base.adapter.BaseViewHolder;

import com.qiyukf.desk.R;

public class ItemHolder extends BaseViewHolder<TargetItem> {

    @FieldTag(R.id.name)
    private TextView nameView;
    @FieldTag(R.id.divider)
    private View divider;

    @Override
    protected int getLayoutId() {
        return R.layout.worksheet_target_item;
    }

    @Override
    protected void bindData(TargetItem data) {
        nameView.setText(data.getName());
        // The divider is hidden under the final row and under any row followed by a section title,
        // so no line sits directly above a header.
        if (isLastItem() || adapter.getItem(position + 1).isTitle()) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
    }
}
