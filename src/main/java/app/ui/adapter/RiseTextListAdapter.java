/*
 * Shows RiseTextItem entries in item_rise_text_layout cells set three to a row, leaving out items
 * whose visible flag is false. getCount and getItem both walk the whole list and count only
 * visible items, so a position means the nth visible item. Calling setVisible on one item
 * therefore moves the positions of all later visible items. getView fetches the item for its
 * position, applies its text and convert types when they are set, and shows the subtitle in the
 * RiseTextView and the label in the TextView. The shared animate flag, false at first, decides
 * whether the subtitle is animated.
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

public class RiseTextListAdapter extends BaseAdapter {

    private List<RiseTextItem> items;
    private boolean animate = false;

    public RiseTextListAdapter(List<RiseTextItem> items) {
        this.items = items;
    }

    // Positions count only visible items
    @Override
    public RiseTextItem getItem(int position) {
        // Linear scan over all items; e.g. with visibility true, false, true, position 1 maps to
        // the third item. A position at or past the visible count returns null.
        int index = 0;
        for (RiseTextItem item : items) {
            if (item.isVisible()) {
                if (index == position) {
                    return item;
                }
                index++;
            }
        }
        return null;
    }

    public boolean isAnimate() {
        return animate;
    }

    public void setAnimate(boolean animate) {
        this.animate = animate;
    }

    @Override
    public int getCount() {
        // Uses the same visibility filter as getItem, so every position below this count resolves
        // to an item.
        int count = 0;
        for (RiseTextItem item : items) {
            if (item.isVisible()) {
                count++;
            }
        }
        return count;
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids shift when items before it are shown or hidden.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextItemHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rise_text_layout, parent, false);
            holder = new TextItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TextItemHolder) convertView.getTag();
        }
        RiseTextItem item = getItem(position);
        // Null types skip their setters, so a recycled RiseTextView keeps the type and convert
        // type it last had.
        if (item.getTextType() != null) {
            holder.riseText.setTextType(item.getTextType());
        }
        if (item.getConvertType() != null) {
            holder.riseText.setConvertType(item.getConvertType());
        }
        holder.riseText.setTextAnimated(item.getSubtitle(), animate);
        holder.titleText.setText(item.getLabel());
        // Three columns: the outer columns drop their outer padding
        int defaultPadding = holder.rootView.getPaddingBottom();
        int index = position % 3;
        if (index == 0) {
            holder.rootView.setPadding(0, defaultPadding, defaultPadding, defaultPadding);
        } else if (index == 2) {
            holder.rootView.setPadding(defaultPadding, defaultPadding, 0, defaultPadding);
        } else {
            holder.rootView.setPadding(defaultPadding, defaultPadding, defaultPadding, defaultPadding);
        }
        return convertView;
    }

    public static class RiseTextItem {
        private String subtitle;
        private String title;
        private String label;
        private boolean visible;
        private RiseTextView.TextType textType;
        private RiseTextView.ConvertType convertType;

        public RiseTextItem(String title, String subtitle, String label, boolean visible) {
            this.title = title;
            this.subtitle = subtitle;
            this.label = label;
            this.visible = visible;
        }

        public RiseTextView.ConvertType getConvertType() {
            return convertType;
        }

        public String getTitle() {
            return title;
        }

        public String getLabel() {
            return label;
        }

        public RiseTextView.TextType getTextType() {
            return textType;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        /**
         * Replaces the subtitle and both types together; a null type or convertType makes getView
         * skip that setter.
         */
        public void update(String subtitle, RiseTextView.TextType type, RiseTextView.ConvertType convertType) {
            this.subtitle = subtitle;
            this.textType = type;
            this.convertType = convertType;
        }
    }

    /**
     * rootView keeps the cell root for padding changes; the text views are filled by
     * ViewInjector.inject from their FieldTag ids.
     */
    private static class TextItemHolder {

        public View rootView;
        @FieldTag(R.id.item_title)
        public TextView titleText;
        @FieldTag(R.id.rise_text)
        public RiseTextView riseText;

        public TextItemHolder(View rootView) {
            this.rootView = rootView;
            ViewInjector.inject(this, this.rootView);
        }
    }
}
