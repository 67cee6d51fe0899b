/*
 * Binds a list of CardItem values to RecyclerView rows inflated from item_chat_card. The style
 * passed at construction decides which title and image each row uses. Tapping a row's action view
 * hands that row's item to the listener; the rest of the row has no click handler. The list is
 * kept by reference, so callers that change it must notify the adapter themselves.
 */
package adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.model3.CardItem;
import com.qiyukf.desk.R;
import com.qiyukf.desk.widget.imageview.ImageLoader;

import java.util.List;

public class ChatCardAdapter extends RecyclerView.Adapter<ChatCardAdapter.CardViewHolder> {
    private final List<CardItem> items;
    private final OnItemClickListener listener;
    /**
     * Only the value 2 is tested; any other value takes the default title and image rules in
     * onBindViewHolder.
     */
    private final int style;

    /**
     * Receives taps on a row's action view; the listener may be null, and then taps do nothing.
     */
    public interface OnItemClickListener {
        void onItemClick(CardItem cardItem);
    }

    static class CardViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView titleView;
        TextView actionView;
        TextView subtitleView;

        CardViewHolder(View itemView) {
            super(itemView);
            this.iconView = (ImageView) itemView.findViewById(R.id.chat_card_icon_view);
            this.titleView = (TextView) itemView.findViewById(R.id.chat_card_title_view);
            this.subtitleView = (TextView) itemView.findViewById(R.id.chat_card_subtitle_view);
            this.actionView = (TextView) itemView.findViewById(R.id.chat_card_action_view);
        }
    }

    public ChatCardAdapter(List<CardItem> items, int style, OnItemClickListener listener) {
        this.items = items;
        this.style = style;
        this.listener = listener;
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CardViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_card, parent, false));
    }

    @Override
    public void onBindViewHolder(final CardViewHolder holder, int position) {
        // The item is final so the click listener below captures the item bound at this moment.
        final CardItem item = this.items.get(position);
        // Style 2 prefers the name and falls back to the title; any other style prefers the title
        // and falls back to the name. For example, style 2 with an empty name and title "A" shows
        // "A".
        String title = this.style == 2 ? !TextUtils.isEmpty(item.getName()) ? item.getName() : item.getTitle() : !TextUtils.isEmpty(item.getTitle()) ? item.getTitle() : item.getName();
        String subtitle = item.getPageDesc();
        // Style 2 takes the image from getCardImage; otherwise a non-empty cover wins over the
        // item's own image.
        String imageUrl = this.style == 2 ? getCardImage(item) : !TextUtils.isEmpty(item.getCover()) ? item.getCover() : item.getImage();
        TextView textView = holder.titleView;
        String str = "";
        if (!TextUtils.isEmpty(title)) {
            str = title;
        }
        textView.setText(str);
        // The subtitle is hidden when absent and made visible again when present, because a
        // recycled row may still carry the previous item's visibility.
        if (TextUtils.isEmpty(subtitle)) {
            holder.subtitleView.setVisibility(View.GONE);
        } else {
            holder.subtitleView.setText(subtitle);
            holder.subtitleView.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(imageUrl)) {
            ImageLoader.loadWithPlaceholder(imageUrl, holder.iconView);
        } else {
            ImageLoader.clearRequest(holder.iconView);
            holder.iconView.setBackgroundResource(R.color.chat_card_icon_placeholder);
        }
        // A new listener is set on every bind, so a recycled row reports the item it now shows
        // rather than an earlier one.
        holder.actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatCardAdapter.this.dispatchClick(item, v);
            }
        });
    }

    // Social cards use a fixed image per card type; other items fall back to their own image.
    private static String getCardImage(CardItem item) {
        // A null ext or a null social card ext counts as type 0, which falls to the default
        // branch. Types 1 to 4 each return a fixed address.
        int cardType = (item.getExt() == null || item.getExt().getSocialCardExt() == null) ? 0 : item.getExt().getSocialCardExt().getCardType();
        switch (cardType) {
            case 1:
                return "https://static.example/storage/b9a2406a-aa18-4cb2-8230-108611ce3e5c.png";
            case 2:
                return "https://static.example/storage/93c413b9-3a6b-4bc2-9ccc-86230ab59aaf.png";
            case 3:
                return "https://static.example/storage/ff64726c-2b45-4533-8608-e57ba0fa4724.png";
            case 4:
                return "https://static.example/storage/dda99500-8856-4b51-8a21-bfab60c244ea.png";
            default:
                return item.getImage();
        }
    }

    /**
     * With a null listener the tap is ignored; the view argument is not used.
     */
    private void dispatchClick(CardItem item, View view) {
        if (this.listener != null) {
            this.listener.onItemClick(item);
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }
}
