/*
 * Fills a grid with item_number_summary cells, one per GridItem, showing the title in a
 * RiseTextView and the subtitle in a TextView. getView inflates a cell only when no recycled view
 * is given and keeps its GridItemHolder in the view's tag. The animate flag starts false and is
 * passed to every setTextAnimated call, so one setting reaches all cells as they are next drawn.
 * GridItem.setValue changes an item's title and type in place, and the change appears when that
 * cell is drawn again. Each cell's padding is set from its column.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.widget.textview.RiseTextView;

import java.util.List;

import app.annotation.FieldTag;
import com.qiyukf.common.util.inject.ViewInjector;

public class RiseTextGridAdapter extends BaseAdapter {

    private List<GridItem> items;
    /**
     * Shared by all cells and read on each getView, not stored per item.
     */
    private boolean animate = false;

    public RiseTextGridAdapter(List<GridItem> items) {
        this.items = items;
    }

    public boolean isAnimate() {
        return animate;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public GridItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow grid slots, not items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GridItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_number_summary,
                    parent, false);
            holder = new GridItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GridItemHolder) convertView.getTag();
        }
        // A null type skips the call, so a recycled RiseTextView keeps whatever type it last had.
        if (getItem(position).getTextType() != null) {
            holder.riseText.setTextType(getItem(position).getTextType());
        }
        holder.riseText.setTextAnimated(getItem(position).getTitle(), animate);
        holder.titleView.setText(getItem(position).getSubtitle());
        // Two columns: each column drops its outer padding
        int defaultPadding = holder.itemView.getPaddingBottom();
        // Even positions are the left column and odd ones the right; with a base of 8, position 4
        // gets padding 0,8,8,8 and position 5 gets 8,8,0,8.
        int index = position % 2;
        if (index == 0) {
            holder.itemView.setPadding(0, defaultPadding, defaultPadding, defaultPadding);
        } else if (index == 1) {
            holder.itemView.setPadding(defaultPadding, defaultPadding, 0, defaultPadding);
        } else {
            holder.itemView.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        }
        return convertView;
    }

    public static class GridItem {
        private String subtitle;
        private String title;
        private RiseTextView.TextType textType;

        public GridItem(String title, String subtitle) {
            this.title = title;
            this.subtitle = subtitle;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public RiseTextView.TextType getTextType() {
            return textType;
        }

        public String getTitle() {
            return title;
        }

        /**
         * Stores String.valueOf(value), so a number such as 12 becomes "12" and a null value
         * becomes "null"; a null textType makes getView skip setTextType.
         */
        public void setValue(Object value, RiseTextView.TextType textType) {
            this.title = String.valueOf(value);
            this.textType = textType;
        }
    }

    /**
     * Keeps the cell's root view in itemView so getView can change its padding.
     */
    private static class GridItemHolder {

        @FieldTag(R.id.rise_text)
        public RiseTextView riseText;
        @FieldTag(R.id.item_title)
        public TextView titleView;
        public View itemView;

        public GridItemHolder(View rootView) {
            this.itemView = rootView;
            ViewInjector.inject(this, this.itemView);
        }
    }
}
