package stats.ui;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.qiyukf.desk.R;

import java.util.List;
import java.util.Locale;

/**
 * Ranked legend of a pie chart: colour mark, name, amount and share in percent.
 */
public class LegendAdapter extends RecyclerView.Adapter<ChangeRateAdapter.Holder> {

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
    public ChangeRateAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ChangeRateAdapter.Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.admin_item_change_rate, parent, false));
    }

    @Override
    public void onBindViewHolder(ChangeRateAdapter.Holder holder, int position) {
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
}
