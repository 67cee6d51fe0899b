/*
 * Binds a WorkSheetItem to a brief row. The row shows the title, the id, the status text colored
 * and backed by PriorityUtil from the action status, and a relative creation date. The title also
 * carries up to two compound drawables: an unread marker on the left and a priority badge on the
 * right.
 */
package adapter;

import android.graphics.drawable.Drawable;
import android.widget.TextView;

import app.annotation.FieldTag;
import app.util2.PriorityUtil;

import com.qiyukf.desk.R;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem;

import util2.ScreenUtil;
import util2.TimeUtil;

import com.qiyukf.desk.base.adapter.BaseViewHolder;

public class WorkSheetItemBinder extends BaseViewHolder<WorkSheetItem> {
    @FieldTag(R.id.worksheet_brief_id)
    private TextView idView;
    @FieldTag(R.id.worksheet_brief_status)
    private TextView statusView;
    @FieldTag(R.id.worksheet_brief_time)
    private TextView timeView;
    @FieldTag(R.id.worksheet_brief_title)
    private TextView titleView;

    @Override
    protected int getLayoutId() {
        return R.layout.item_worksheet_brief;
    }

    @Override
    protected void bindData(WorkSheetItem data) {
        Drawable readDrawable;
        this.titleView.setText(data.getTitle());
        this.idView.setText(String.valueOf(data.getId()));
        this.statusView.setText(data.getActionStatusDesc());
        // Both the text color and the background come from the action status, not from the
        // priority field.
        this.statusView.setTextColor(this.itemView.getResources().getColor(PriorityUtil.getPriorityColor(data.getActionStatus())));
        this.statusView.setBackgroundResource(PriorityUtil.getPriorityIcon(data.getActionStatus()));
        this.timeView.setText(TimeUtil.formatRelativeDate(data.getCreateTime()));
        // Unread items get a marker on the left of the title.
        if (data.isRead()) {
            readDrawable = null;
        } else {
            readDrawable = this.itemView.getResources().getDrawable(R.drawable.work_sheet_unread_indicator);
        }
        Drawable priorityDrawable = null;
        // Priority 8 gets the work_sheet_priority_urgent drawable and 10 gets
        // work_sheet_priority_very_urgent. Any other value gets no badge.
        if (data.getPriority() == 8) {
            priorityDrawable = this.itemView.getResources().getDrawable(R.drawable.work_sheet_priority_urgent);
        } else if (data.getPriority() == 10) {
            priorityDrawable = this.itemView.getResources().getDrawable(R.drawable.work_sheet_priority_very_urgent);
        }
        // setCompoundDrawables draws nothing for a drawable without bounds, so each one is sized
        // first: the marker at its intrinsic size, the badge at 16 dp square.
        if (readDrawable != null) {
            readDrawable.setBounds(0, 0, readDrawable.getIntrinsicWidth(), readDrawable.getIntrinsicHeight());
        }
        if (priorityDrawable != null) {
            priorityDrawable.setBounds(0, 0, ScreenUtil.dpToPx(16.0f), ScreenUtil.dpToPx(16.0f));
        }
        this.titleView.setCompoundDrawablePadding(ScreenUtil.dpToPx(5.0f));
        // Null entries are passed as well, so a recycled row drops any drawables left from its
        // previous item.
        this.titleView.setCompoundDrawables(readDrawable, null, priorityDrawable, null);
    }
}
