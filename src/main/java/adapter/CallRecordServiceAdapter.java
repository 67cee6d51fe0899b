/*
 * Feeds a list of call record service items to an Android list view, one row per item. getView
 * reuses a recycled row or inflates a new one, and stores a holder of its TextViews in the view's
 * tag. bindView then fills in the category, the status text with a colour from getStatusColor, and
 * the relative start time. It also sets a click that opens the service note for that item. The
 * adapter keeps the caller's list reference, so getCount follows whatever that list holds.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.main.staff.activity.CallRecordServiceNoteStarterKt;
import com.qiyukf.rpcinterface.response.callstaff.CallRecordServiceItem;

import java.util.List;

import util2.TimeUtil;

public class CallRecordServiceAdapter extends BaseAdapter {
    private Context context;
    private List<CallRecordServiceItem> items;
    private LayoutInflater inflater;


    /**
     * The context is kept for resources and is cast to Activity when a row is clicked, so it must
     * be an Activity.
     */
    public CallRecordServiceAdapter(Context context, List<CallRecordServiceItem> list) {
        this.context = context;
        this.items = list;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public CallRecordServiceItem getItem(int i) {
        return this.items.get(i);
    }


    @Override
    public int getCount() {
        return this.items.size();
    }


    @Override
    public long getItemId(int i) {
        // Row ids are just positions, so an id no longer points to the same item once the list is
        // reordered.
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            // A holder is created only for a fresh view; a recycled view already carries one in
            // its tag, which bindView reads back.
            view = this.inflater.inflate(R.layout.item_callrecord_service, null);
            view.setTag(new CallRecordServiceAdapter.CallRecordViewHolder(view));
        }
        bindView(getItem(i), view);
        return view;
    }


    private int getStatusColor(int i) {
        if (i == 0) {
            return this.context.getResources().getColor(R.color.second_g_1);
        }
        // Any value other than 0 or 1 falls through here, so both 2 and -1 give color_ef5151.
        return i == 1 ? this.context.getResources().getColor(R.color.colorPrimary) : this.context.getResources().getColor(R.color.color_ef5151);
    }


    private void bindView(final CallRecordServiceItem item, View view) {
        if (item == null) {
            return;
        }
        CallRecordServiceAdapter.CallRecordViewHolder callRecordViewHolder = (CallRecordServiceAdapter.CallRecordViewHolder) view.getTag();
        if (item.getCategory() == null || TextUtils.isEmpty(item.getCategory().getName())) {
            callRecordViewHolder.categoryText.setText("无分类");
        } else {
            callRecordViewHolder.categoryText.setText(item.getCategory().getName());
        }
        callRecordViewHolder.statusText.setText(item.getResolveStatusText());
        callRecordViewHolder.statusText.setTextColor(getStatusColor(item.getResolved()));
        callRecordViewHolder.timeText.setText(TimeUtil.formatRelativeDate(item.getStartTime()));
        // A new listener is set on each bind so that a recycled row opens the item it now shows,
        // not the one it held before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                CallRecordServiceNoteStarterKt.startCallRecordServiceNote((Activity) context, item.getId(), 8);
            }
        });
    }

    protected static class CallRecordViewHolder {
        private TextView categoryText;

        private TextView statusText;

        private TextView timeText;

        private TextView descText;

        public CallRecordViewHolder(View contentView) {
            this.categoryText = (TextView) contentView.findViewById(R.id.text_category);
            this.statusText = (TextView) contentView.findViewById(R.id.history_session_status_text);
            this.timeText = (TextView) contentView.findViewById(R.id.history_session_time_text);
            this.descText = (TextView) contentView.findViewById(R.id.text_desc);
        }
    }
}
