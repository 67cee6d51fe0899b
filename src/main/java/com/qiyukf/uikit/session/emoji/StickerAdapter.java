/*
 * Supplies one page of a sticker category to an adapter view: the page is a slice of at most eight
 * stickers from the category's list, starting at startIndex. getCount, getItem and getItemId all
 * offset the page position i by startIndex. getView reuses recycled views through a holder kept in
 * the view tag, loads each sticker's image from its URL and hides the description label.
 */
package com.qiyukf.uikit.session.emoji;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.qiyukf.uikit.ImageLoader;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.g.StickerCategoryInfo;

public class StickerAdapter extends BaseAdapter {

    private Context context;

    private StickerCategory category;

    /**
     * Offset of this page's first sticker in the category list; position i maps to list index
     * startIndex + i.
     */
    private int startIndex;

    public StickerAdapter(Context context, StickerCategory category, int startIndex) {
        this.context = context;
        this.category = category;
        this.startIndex = startIndex;
    }

    @Override
    public int getCount() {
        int size = category.getStickers().size() - startIndex;
        // Caps a page at eight: with 20 stickers, startIndex 8 gives min(12, 8) = 8 items and
        // startIndex 16 gives 4.
        return Math.min(size, 8);
    }

    @Override
    public Object getItem(int i) {
        return category.getStickers().get(startIndex + i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the absolute index in the category list, so pages with different startIndex
        // give different ids.
        return startIndex + i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        StickerViewHolder stickerHolder = null;
        // A new view is inflated once and its child lookups are cached in the tag; a recycled view
        // reuses that holder instead.
        if (view == null) {
            view = View.inflate(context, R.layout.ysf_sticker_picker_view, null);
            stickerHolder = new StickerViewHolder();
            stickerHolder.imageView = (ImageView) view.findViewById(R.id.sticker_thumb_image);
            stickerHolder.descLabel = (TextView) view.findViewById(R.id.sticker_desc_label);
            view.setTag(stickerHolder);
        } else {
            stickerHolder = (StickerViewHolder) view.getTag();
        }
        int index = startIndex + i;
        // Past the end of the list the view is returned without binding a sticker.
        if (index >= category.getStickers().size()) {
            return view;
        }
        StickerCategoryInfo.Sticker sticker = category.getStickers().get(index);
        if (sticker == null) {
            return view;
        }

        ImageLoader.load(sticker.getUrl(), stickerHolder.imageView);

        // Only the image is shown for stickers; the label is always hidden.
        stickerHolder.descLabel.setVisibility(View.GONE);

        return view;
    }

    class StickerViewHolder {

        public ImageView imageView;

        public TextView descLabel;
    }
}
