/*
 * Fills a list widget with one row per StaffRecord, showing name, answered count, status icon and
 * status text. getView inflates item_agent_view only when no recycled view is passed in, then
 * keeps an AgentHolder in the view's tag. Later calls reuse that holder, so the view lookup runs
 * once per row view. The list is kept by reference, not copied.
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
import app.metrics.StaffRecord;

public class AgentListAdapter extends BaseAdapter {

    private Context context;
    private List<StaffRecord> agents;

    public AgentListAdapter(Context context, List<StaffRecord> agents) {
        this.context = context;
        this.agents = agents;
    }

    @Override
    public int getCount() {
        return agents.size();
    }

    @Override
    public Object getItem(int position) {
        return agents.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so an id follows the slot, not the StaffRecord in it.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AgentHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so layout attributes on the row's root aren't applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_agent_view, null);
            holder = new AgentHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AgentHolder) convertView.getTag();
        }
        holder.nameView.setText(agents.get(position).getUserName());
        // The answered count is the format argument of the answered_in string resource.
        holder.answeredView.setText(context.getResources().getString(R.string.answered_in, agents.get(position).getAnsweredIn()));
        holder.statusIcon.setImageResource(agents.get(position).getStatusIcon());
        holder.statusView.setText(agents.get(position).getStatusStr());
        return convertView;
    }

    /**
     * Caches a row's child views; each field carries the FieldTag id of its view and is filled by
     * ViewInjector.inject in the constructor.
     */
    private static class AgentHolder {

        public AgentHolder(View view) {
            ViewInjector.inject(this, view);
        }

        @FieldTag(R.id.item_agent_icon)
        private ImageView statusIcon;
        @FieldTag(R.id.item_agent_name)
        private TextView nameView;
        @FieldTag(R.id.item_agent_count)
        private TextView answeredView;
        @FieldTag(R.id.item_agent_status)
        private TextView statusView;
    }
}
