/*
 * Feeds history session entries to an Android list view, using the same row layout as the call
 * record list. getView reuses or inflates a row with a holder in its tag. bindView fills in the
 * category path, the start time, the description, and a status label and colour that both come
 * from the numeric status string. Clicking a row converts the entry with
 * ChatSession.transferHistorySession and launches MessageHistoryActivity for a result. The entry
 * list is the caller's own reference, not a copy.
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
import com.qiyukf.desk.ui.chat.activity.message.MessageHistoryActivity;
import com.qiyukf.rpcinterface.response.qiyukfapi.HistorySessionEntry;

import app.model3.ChatSession;

import java.util.List;

import util2.TimeUtil;

public class HistorySessionAdapter extends BaseAdapter {
    private Context context;

    private List<HistorySessionEntry> items;

    private LayoutInflater inflater;

    /**
     * context must be an Activity, since row clicks cast it to one before launching.
     */
    public HistorySessionAdapter(Context context, List<HistorySessionEntry> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public HistorySessionEntry getItem(int i) {
        return items.get(i);
    }


    @Override
    public int getCount() {
        return items.size();
    }


    @Override
    public long getItemId(int i) {
        return i;
    }


    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        if (view == null) {
            view = inflater.inflate(R.layout.item_callrecord_service, null);
            view.setTag(new HistoryViewHolder(view));
        }
        bindView(getItem(i), view);
        return view;
    }


    /**
     * Statuses 0 and 1 get their own colours; every other value, such as 2, gets color_ef5151.
     */
    private int getStatusColor(int i) {
        if (i == 0) {
            return context.getResources().getColor(R.color.second_g_1);
        } else if (i == 1) {
            return context.getResources().getColor(R.color.colorPrimary);
        } else {
            return context.getResources().getColor(R.color.color_ef5151);
        }
    }

    /**
     * Uses the same three-way split as getStatusColor, so the label and the colour for a given
     * status always come from the same branch.
     */
    private String getStatusText(int i) {
        if (i == 0) {
            return "未解决";
        } else if (i == 1) {
            return "已解决";
        } else {
            return "解决中";
        }
    }


    private void bindView(final HistorySessionEntry  entry, View view) {
        if (entry == null) {
            return;
        }
        HistoryViewHolder holder = (HistoryViewHolder) view.getTag();
        // Falls back to a fixed label when the category is missing or its path is empty, so a null
        // category never reaches getPath.
        if (entry.getCategory() == null || TextUtils.isEmpty(entry.getCategory().getPath())) {
            holder.categoryText.setText("无分类");
        } else {
            holder.categoryText.setText(entry.getCategory().getPath());
        }
        // The status string is parsed twice; a null or non-numeric value throws
        // NumberFormatException, which propagates out of getView.
        holder.statusText.setText(getStatusText(Integer.parseInt(entry.getStatus())));
        holder.statusText.setTextColor(getStatusColor(Integer.parseInt(entry.getStatus())));
        holder.timeText.setText(TimeUtil.formatRelativeDate(entry.getStartTime()));
        holder.descText.setText(entry.getDescription());
        // The listener is rebound on each call so a recycled row launches the entry it currently
        // shows.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MessageHistoryActivity.launchForResult((Activity) context, ChatSession.transferHistorySession(entry), 1, 0, 8);
            }
        });
    }

    protected static class HistoryViewHolder {
        private TextView categoryText;

        private TextView statusText;

        private TextView timeText;

        private TextView descText;

        public HistoryViewHolder(View contentView) {
            this.categoryText = (TextView) contentView.findViewById(R.id.text_category);
            this.statusText = (TextView) contentView.findViewById(R.id.history_session_status_text);
            this.timeText = (TextView) contentView.findViewById(R.id.history_session_time_text);
            this.descText = (TextView) contentView.findViewById(R.id.text_desc);
        }
    }
}
