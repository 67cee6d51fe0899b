/*
 * Feeds user work sheet items to an Android list view with its own row layout. getView reuses or
 * inflates a row that holds a WorkSheetViewHolder. bindView writes the title, id, action status
 * text and relative start time, and setStatusColor colours the status from the numeric work sheet
 * status. A click builds a WorkSheetItem carrying only the id and starts WorkSheetDetailActivity
 * with it. The list is held by reference from the caller.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetDetailActivity;
import com.qiyukf.rpcinterface.response.worksheet.UserWorkSheetItem;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem;

import java.util.List;

import util2.ScreenUtil;
import util2.TimeUtil;

public class WorkSheetAdapter extends BaseAdapter {
    private Context context;

    private List<UserWorkSheetItem> items;

    private LayoutInflater inflater;

    public WorkSheetAdapter(Context context, List<UserWorkSheetItem> list) {
        this.context = context;
        this.items = list;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public UserWorkSheetItem getItem(int i) {
        return this.items.get(i);
    }


    @Override
    public int getCount() {
        return this.items.size();
    }


    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = this.inflater.inflate(R.layout.item_worksheet_manager, null);
            view.setTag(new WorkSheetViewHolder(view));
        }
        bindView(getItem(i), view);
        return view;
    }


    /**
     * There is no null check here, so every item in the list must be non-null or getView throws.
     */
    private void bindView(final UserWorkSheetItem item, View view) {
        WorkSheetViewHolder workSheetViewHolder = (WorkSheetViewHolder) view.getTag();
        workSheetViewHolder.titleText.setText(item.getWorkSheetTitle());
        workSheetViewHolder.idText.setText(String.valueOf(item.getId()));
        workSheetViewHolder.statusText.setText(item.getActionStatusDesc());
        // The colour follows getWorkSheetStatus, while the shown text comes from
        // getActionStatusDesc; the two are separate fields.
        setStatusColor(workSheetViewHolder.statusText, item.getWorkSheetStatus());
        workSheetViewHolder.timeText.setText(TimeUtil.formatRelativeDate(item.getStartTime()));
        // Set on every bind, so fresh and recycled rows get the same padding.
        workSheetViewHolder.titleText.setCompoundDrawablePadding(ScreenUtil.dpToPx(5.0F));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Only the id is copied into the new WorkSheetItem; no other field of this row is
                // passed to the detail screen.
                WorkSheetItem workitem = new WorkSheetItem();
                workitem.setId(item.getId());
                WorkSheetDetailActivity.start((Activity) context, workitem, 1);
            }
        });
    }


    /**
     * Matches exact values only: 10 gives color_ef5151, 25 gives color_1bc9b5, and any other
     * status, such as 0 or 30, gives color_f5a623.
     */
    private void setStatusColor(TextView textView, int status) {
        if (status == 10) {
            textView.setTextColor(context.getResources().getColor(R.color.color_ef5151));
        } else if (status == 25) {
            textView.setTextColor(context.getResources().getColor(R.color.color_1bc9b5));
        } else {
            textView.setTextColor(context.getResources().getColor(R.color.color_f5a623));
        }
    }

    /**
     * Caches the four row TextViews, looked up once per inflated view, so later binds skip
     * findViewById.
     */
    protected static class WorkSheetViewHolder {
        private TextView statusText;

        private TextView timeText;

        private TextView titleText;

        private TextView idText;

        public WorkSheetViewHolder(View contentView) {
            this.statusText = (TextView) contentView.findViewById(R.id.text_status);
            this.timeText = (TextView) contentView.findViewById(R.id.text_time);
            this.titleText = (TextView) contentView.findViewById(R.id.text_title);
            this.idText = (TextView) contentView.findViewById(R.id.text_label_id);
        }
    }
}
