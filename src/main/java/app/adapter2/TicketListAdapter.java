/*
 * Shows chat sessions as ticket rows, reusing a view holder kept in each row view's tag and hiding
 * the divider under the last row. Each row shows the category name, a resolved or unresolved
 * status in its own color, a relative start date and the description.
 */
package app.adapter2;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.annotation.FieldTag;
import com.qiyukf.common.util.inject.ViewInjector;
import app.model2.TicketStatus;
import app.model3.ChatSession;

import java.util.List;

import util2.TimeUtil;

public class TicketListAdapter extends BaseAdapter {

    private Context context;
    private List<ChatSession> tickets;

    public TicketListAdapter(Context context, List<ChatSession> tickets) {
        this.context = context;
        this.tickets = tickets;
    }

    private void setDividerVisible(View divider, int position) {
        divider.setVisibility(position == tickets.size() - 1 ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getCount() {
        return tickets.size();
    }

    @Override
    public Object getItem(int position) {
        return tickets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TicketViewHolder holder;
        // Recycled views hand back the holder set here, so all fields below are rewritten for each
        // position.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_ticket_list, null);
            holder = new TicketViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TicketViewHolder) convertView.getTag();
        }

        setDividerVisible(holder.divider, position);

        // An empty category name shows "未分类". getCategory() is called without a check, so each
        // session needs a category.
        holder.categoryView.setText(TextUtils.isEmpty(tickets.get(position).getCategory().getName()) ? "未分类" : tickets.get(position).getCategory().getName());
        // Only RESOLVED shows "已解决"; OPEN and RESOLVEINT both show "未解决". The next line uses the
        // same test to choose the hint color or the theme color.
        holder.statusView.setText(tickets.get(position).getStatus() == TicketStatus.RESOLVED ? "已解决" : "未解决");
        holder.statusView.setTextColor(tickets.get(position).getStatus() == TicketStatus.RESOLVED ? context.getResources().getColor(R.color.text_color_hint) : context.getResources().getColor(R.color.theme_primary));
        holder.dateView.setText(TimeUtil.formatRelativeDate(tickets.get(position).getStartTime()));
        holder.descriptionView.setText(tickets.get(position).getDescription());

        return convertView;
    }

    /**
     * ViewInjector fills these fields from the ids in their FieldTag annotations.
     */
    class TicketViewHolder {

        @FieldTag(R.id.text_category)
        TextView categoryView;

        @FieldTag(R.id.text_status)
        TextView statusView;

        @FieldTag(R.id.text_date)
        TextView dateView;

        @FieldTag(R.id.text_description)
        TextView descriptionView;

        @FieldTag(R.id.view_divider)
        View divider;

        public TicketViewHolder(View view) {
            ViewInjector.inject(this, view);
        }

    }
}
