package stats.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qiyukf.desk.R;

import java.util.List;
import java.util.Locale;

/**
 * Ranked legend of a pie chart: colour mark, name, amount and share in percent.
 */
public class LegendAdapter extends RecyclerView.Adapter<LegendAdapter.Holder> {

    public static class LegendItem {
        private final Float proportion;
        private final int color;
        private final String name;
        private final int amount;

        public LegendItem(Float proportion, int color, String name, int amount) {
            this.proportion = proportion;
            this.color = color;
            this.name = name;
            this.amount = amount;
        }
    }

    private final List<LegendItem> items;

    public LegendAdapter(List<LegendItem> items) {
        this.items = items;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.admin_item_change_rate, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        LegendItem item = items.get(position);
        holder.mark.setBackgroundColor(item.color);
        holder.name.setText(item.name);
        holder.value.setText(String.valueOf(item.amount));
        holder.rate.setText(String.format(Locale.CHINA, "%.2f%%", item.proportion));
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
