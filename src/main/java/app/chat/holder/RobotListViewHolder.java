/*
 * Binds one RobotList.RobotListData list row: the title shows the item's label, and tapping the
 * row opens the welcome display screen for that item.
 */
package app.chat.holder;

import android.view.View;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.main.admin.activity.RobotSettingShowWelcomeActivity;
import com.qiyukf.rpcinterface.response.admin.RobotList;

import app.annotation.FieldTag;

import com.qiyukf.desk.base.adapter.BaseViewHolder;
public class RobotListViewHolder extends BaseViewHolder<RobotList.RobotListData> {
    @FieldTag(R.id.pre_title)
    private TextView titleView;

    private void openShowWelcome(RobotList.RobotListData data, View view) {
        // Starts the screen from the row's own context, passing the bound data item.
        RobotSettingShowWelcomeActivity.start(itemView.getContext(), data);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.prestore_list_item;
    }

    @Override
    protected void bindData(RobotList.RobotListData item) {
        String label = item.getLabel();
        titleView.setText(label);
        // The listener captures the item from this bind and replaces any earlier one, so recycled
        // rows open their current data.
        itemView.setOnClickListener(view -> openShowWelcome(item, view));
    }
}
