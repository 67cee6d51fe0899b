/*
 * View holder for a section title row, showing the item's name in the title layout.
 */
package app.transmit;

import android.widget.TextView;

import app.annotation.FieldTag;

import com.qiyukf.desk.base.adapter.BaseViewHolder;

import com.qiyukf.desk.R;

public class TitleHolder extends BaseViewHolder<TargetItem> {

    @FieldTag(R.id.name)
    private TextView nameView;

    @Override
    protected int getLayoutId() {
        return R.layout.worksheet_target_title;
    }

    @Override
    protected void bindData(TargetItem data) {
        nameView.setText(data.getName());
    }
}
