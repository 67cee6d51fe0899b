/*
 * Shows one row per StaffInfo in item_session_view, with name, current session count, status icon,
 * status text and online time. getView inflates a row only when no recycled view is passed in and
 * keeps its SessionHolder in the view's tag, so view lookup runs once per row view. The online
 * time is the online_time string followed by getOnlineDuration formatted by
 * TimeUtil.formatDurationMinutes. The list is kept by reference, not copied.
 */
package app.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyukf.desk.R;

import java.util.List;

import app.annotation.FieldTag;
import com.qiyukf.common.util.inject.ViewInjector;
import app.metrics.StaffInfo;
import util2.TimeUtil;

public class SessionListAdapter extends BaseAdapter {

    private Context context;
    private List<StaffInfo> sessions;

    public SessionListAdapter(Context context, List<StaffInfo> sessions) {
        this.context = context;
        this.sessions = sessions;
    }

    @Override
    public int getCount() {
        return sessions.size();
    }

    @Override
    public Object getItem(int position) {
        return sessions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow list slots, not sessions.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SessionHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so layout attributes on the row's root aren't applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_session_view, null);
            holder = new SessionHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SessionHolder) convertView.getTag();
        }
        holder.nameView.setText(sessions.get(position).getName());
        // The current session count is the format argument of the current_session string resource.
        holder.sessionView.setText(context.getResources().getString(R.string.current_session, sessions.get(position).getCurrentSession()));
        holder.statusIcon.setImageResource(sessions.get(position).getStatusIcon());
        holder.statusView.setText(sessions.get(position).getStatusStr(false));
        // The label and the formatted minutes (which carry their unit) are joined with no
        // separator, so any spacing has to come from the string resource.
        String durationTxt = context.getResources().getString(R.string.online_time) + TimeUtil.formatDurationMinutes(sessions.get(position).getOnlineDuration());
        holder.durationView.setText(durationTxt);
        return convertView;
    }

    /**
     * Uses the same view ids as the agent row, plus item_agent_online_duration for the time;
     * ViewInjector.inject fills each field from its FieldTag id.
     */
    private static class SessionHolder {

        public SessionHolder(View view) {
            ViewInjector.inject(this, view);
        }

        @FieldTag(R.id.item_agent_icon)
        private ImageView statusIcon;
        @FieldTag(R.id.item_agent_name)
        private TextView nameView;
        @FieldTag(R.id.item_agent_count)
        private TextView sessionView;
        @FieldTag(R.id.item_agent_status)
        private TextView statusView;
        @FieldTag(R.id.item_agent_online_duration)
        private TextView durationView;
    }
}
