package stats.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qiyukf.desk.R;

import java.util.List;
import java.util.Locale;

import app.metrics.SeriesCollection;
import app.util.DrawableUtil;

/**
 * Rows of a series: colour mark, name, value and its change against the previous period.
 */
public class ChangeRateAdapter extends RecyclerView.Adapter<ChangeRateAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final Context context;
    private final List<? extends SeriesCollection.SeriesItem> items;
    private OnItemClickListener listener;

    public ChangeRateAdapter(Context context, List<? extends SeriesCollection.SeriesItem> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.admin_item_change_rate, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        SeriesCollection.SeriesItem item = items.get(position);
        holder.mark.setBackgroundColor(DrawableUtil.getColor(position));
        holder.name.setText(item.getName());
        holder.value.setText(String.valueOf(item.getValue()));
        holder.rate.setText(formatRate(item.getValue(), item.getPreValue()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemClick(holder.getAdapterPosition());
                }
            }
        });
    }

    /**
     * Change in percent against the previous value; "--" when there was none.
     */
    static String formatRate(int value, int preValue) {
        if (preValue == 0) {
            return "--";
        }
        return String.format(Locale.CHINA, "%+.2f%%", (value - preValue) * 100f / preValue);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final View mark;
        final TextView name;
        final TextView value;
        final TextView rate;

        Holder(View itemView) {
            super(itemView);
            mark = itemView.findViewById(R.id.admin_item_mark);
            name = itemView.findViewById(R.id.admin_item_name);
            value = itemView.findViewById(R.id.admin_item_value);
            rate = itemView.findViewById(R.id.admin_item_rate);
        }
    }
}
