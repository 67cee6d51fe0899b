/*
 * Shows SelectableItem entries in a RecyclerView as a mix of section headers and checkable rows.
 * An item with a null or empty subtitle is view type 0 and uses the header layout, which shows
 * only its title. Other items are type 1 and use the row layout with a title and a check icon. Row
 * views are created with this adapter as their click listener. onBindViewHolder stores the bound
 * item in the row's tag, and onClick reads it back, sets it clicked and passes it to the
 * ItemClickListener. The checked state is read from the item on each bind and the adapter never
 * sets it, so a change appears once the row is bound again.
 */
package app.ui.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qiyukf.desk.R;

import java.util.List;

import app.annotation.FieldTag;
import com.qiyukf.common.util.inject.ViewInjector;

public class SelectableRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements
        View.OnClickListener {

    private List<SelectableItem> items;
    private ItemClickListener clickListener;

    public SelectableRecyclerAdapter(List<SelectableItem> items, ItemClickListener clickListener) {
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Items without a subtitle are shown as headers
        String subtitle = items.get(position).getSubtitle();
        // TextUtils.isEmpty is true for both null and "", so either one makes a header.
        return TextUtils.isEmpty(subtitle) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Same rule onCreateViewHolder used to pick the holder, so the cast below matches the
        // holder made for this position's type.
        int type = getItemViewType(position);
        if (type == 0) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.textView.setText(items.get(position).getTitle());
        } else {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // The tag links the reused row view to the item now bound to it; onClick relies on it
            // being reset on every bind.
            itemHolder.itemView.setTag(items.get(position));
            itemHolder.titleView.setText(items.get(position).getTitle());
            itemHolder.checkIcon.setSelected(items.get(position).isChecked());
        }
    }

    @Override
    public void onClick(View v) {
        SelectableItem item = (SelectableItem) v.getTag();
        // The flag is set before the callback, so the listener already sees the item as clicked.
        item.setClicked(true);
        clickListener.onItemClick(this, v, item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == 0) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selectable_header, parent, false);
            return new HeaderViewHolder(view);
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selectable_list, parent, false);
            // Only item rows get the listener, so headers never reach onClick.
            view.setOnClickListener(this);
            return new ItemViewHolder(view);
        }
    }

    public interface ItemClickListener {

        void onItemClick(SelectableRecyclerAdapter adapter, View v, SelectableItem item);
    }

    /**
     * clicked starts false; within this file it is only ever set to true, in onClick.
     */
    public static class SelectableItem {
        private String subtitle;
        private String title;
        private boolean clicked;
        private boolean checked;

        public SelectableItem(String title, String subtitle, boolean checked) {
            this.title = title;
            this.subtitle = subtitle;
            this.checked = checked;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }

        public boolean isClicked() {
            return clicked;
        }

        public boolean isChecked() {
            return checked;
        }

        public void setClicked(boolean clicked) {
            this.clicked = clicked;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }
    }

    /**
     * Declares its own itemView field, holding the same view and hiding the one inherited from
     * RecyclerView.ViewHolder.
     */
    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        public View itemView;
        @FieldTag(R.id.item_check)
        public ImageView checkIcon;
        @FieldTag(R.id.item_title)
        public TextView titleView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            ViewInjector.inject(this, itemView);
        }
    }

    /**
     * Header holder with a single TextView, filled by ViewInjector.inject from its FieldTag id.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        @FieldTag(R.id.text_view)
        public TextView textView;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
        }
    }
}
