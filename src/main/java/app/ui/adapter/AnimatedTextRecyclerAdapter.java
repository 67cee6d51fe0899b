/*
 * Binds AnimatedItem entries to RecyclerView rows of item_animated_text. A RiseTextView shows each
 * item's title and a TextView its subtitle. onCreateViewHolder inflates the row and wraps it in an
 * AnimatedItemHolder that injects its views once. onBindViewHolder, on each bind, sets the item's
 * text type, requests animated title text and sets a duration of 600.
 */
package app.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.widget.textview.RiseTextView;

import java.util.List;

import app.annotation.FieldTag;
import com.qiyukf.common.util.inject.ViewInjector;

public class AnimatedTextRecyclerAdapter extends RecyclerView.Adapter<AnimatedTextRecyclerAdapter.AnimatedItemHolder> {

    private List<AnimatedItem> items;

    public AnimatedTextRecyclerAdapter(List<AnimatedItem> items) {
        this.items = items;
    }

    @Override
    public void onBindViewHolder(AnimatedItemHolder holder, int position) {
        // The type is applied before the title text is set.
        holder.riseText.setTextType(items.get(position).getTextType());
        // Animation is requested with true on every bind, including when a recycled row is bound
        // to a new position.
        holder.riseText.setTextAnimated(items.get(position).getTitle(), true);
        holder.riseText.setDuration(600L);
        holder.titleView.setText(items.get(position).getSubtitle());
    }

    @Override
    public AnimatedItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passes the parent so its layout params apply, but attachToRoot is false because
        // RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_animated_text, parent, false);
        return new AnimatedItemHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Row model whose fields are set only in the constructor: title goes to the RiseTextView,
     * subtitle to the plain TextView, and textType to setTextType.
     */
    public static class AnimatedItem {
        private String subtitle;
        private String title;
        private RiseTextView.TextType textType;

        public AnimatedItem(String title, String subtitle, RiseTextView.TextType textType) {
            this.title = title;
            this.subtitle = subtitle;
            this.textType = textType;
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
    }

    /**
     * Holds the row's RiseTextView and title TextView, filled by ViewInjector.inject from their
     * FieldTag ids.
     */
    static class AnimatedItemHolder extends RecyclerView.ViewHolder {

        @FieldTag(R.id.rise_text)
        public RiseTextView riseText;
        @FieldTag(R.id.item_title)
        public TextView titleView;

        public AnimatedItemHolder(View itemView) {
            super(itemView);
            ViewInjector.inject(this, itemView);
        }
    }
}
