/*
 * Binds one RobotInfo list row: the row's title shows the item's type name, and tapping the row
 * opens the welcome configuration screen for that item.
 */
package app.chat.holder;

import android.view.View;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.main.admin.activity.RobotSettingConfigWelcomeActivity;
import com.qiyukf.rpcinterface.response.admin.RobotInfo;

import app.annotation.FieldTag;

import com.qiyukf.desk.base.adapter.BaseViewHolder;
public class RobotInfoViewHolder extends BaseViewHolder<RobotInfo> {
    @FieldTag(R.id.pre_title)
    private TextView titleView;

    private static void openWelcomeSettings(RobotInfo info, View view) {
        RobotSettingConfigWelcomeActivity.start(view.getContext(), info);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.prestore_list_item;
    }

    @Override
    protected void bindData(RobotInfo item) {
        String typeName = item.getTypeName();
        titleView.setText(typeName);
        // The click listener is replaced on each bind, so a recycled row always opens the item it
        // currently shows.
        itemView.setOnClickListener(view -> openWelcomeSettings(item, view));
    }
}
