/*
 * Lists TypedTextItem entries in item_rise_text rows: the title goes to a plain TextView, and the
 * subtitle to a RiseTextView using the item's text type. getView inflates a row only when no
 * recycled view is given and caches its ItemHolder in the view's tag. The animate flag is a boxed
 * Boolean that starts false and is passed to every setTextAnimated call, so one setting reaches
 * each row as it is next drawn.
 */
package app.ui.adapter;

import android.content.Context;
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

public class TypedTextAdapter extends BaseAdapter {

    private List<TypedTextItem> items;
    private Context context;
    /**
     * Boxed Boolean shared by all rows and read on every getView.
     */
    private Boolean animate = false;

    public TypedTextAdapter(Context context, List<TypedTextItem> items) {
        this.context = context;
        this.items = items;
    }

    public Boolean getAnimate() {
        return animate;
    }

    public void setAnimate(Boolean animate) {
        this.animate = animate;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids follow list slots, not items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so layout attributes on the row's root aren't applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_rise_text, null);
            holder = new ItemHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        holder.titleView.setText(items.get(position).getTitle());
        // The type is set with no null check, so a null type from the item is passed to the view
        // as is.
        holder.riseText.setTextType(items.get(position).getTextType());
        holder.riseText.setTextAnimated(items.get(position).getSubtitle(), animate);
        return convertView;
    }

    /**
     * Row model whose fields are set only in the constructor.
     */
    public static class TypedTextItem {
        private String subtitle;
        private String title;
        private RiseTextView.TextType textType;

        public TypedTextItem(String title, String subtitle, RiseTextView.TextType type) {
            this.title = title;
            this.subtitle = subtitle;
            this.textType = type;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public String getTitle() {
            return title;
        }

        public RiseTextView.TextType getTextType() {
            return textType;
        }
    }

    /**
     * A non-static inner class, so each holder keeps a reference to its adapter; its fields are
     * filled by ViewInjector.inject from their FieldTag ids.
     */
    class ItemHolder {

        @FieldTag(R.id.rise_text_value)
        RiseTextView riseText;
        @FieldTag(R.id.title_text)
        TextView titleView;

        public ItemHolder(View convertView) {
            ViewInjector.inject(this, convertView);
        }
    }
}
