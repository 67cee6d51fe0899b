/*
 * Shows a list of items as an overlay inflated into a caller-supplied FrameLayout, with a mask
 * behind it that closes the menu when tapped. Callers add items, set the container, then call
 * show, which builds one row per item. Tapping a row reports its index and closes the menu 100 ms
 * later. The showing flag lets show and dismiss act once per cycle. dismiss empties the item list,
 * so items must be added again before the next show.
 */
package app.ui.popup;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.annotation.FieldTag;
import com.qiyukf.common.util.inject.ViewInjector;

import com.qiyukf.desk.R;

import util2.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

public class PopupMenu {
    private FrameLayout container;
    private ItemClickListener itemListener;
    private DismissListener dismissListener;
    private FrameLayout overlay;

    private View mask;
    private LinearLayout menuLayout;
    private boolean showing;

    /**
     * Each row carries its position as an Integer tag, set in createItemView and unboxed here for
     * the listener.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemListener != null) {
                itemListener.onItemClick((Integer) v.getTag());
            }
            // The delay lets the press show before the menu closes. A second tap in that window
            // calls the listener again, but dismiss acts only once because of the showing flag.
            v.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            }, 100);

        }
    };

    private List<PopupItem> items = new ArrayList<>();

    public PopupMenu addItem(String text, boolean checkIcon, int iconRes) {

        return addItemWithFlag(text, checkIcon, iconRes, false);
    }

    public PopupMenu addItemWithFlag(String text, boolean checkIcon, int iconRes, boolean showFlag) {
        items.add(new PopupItem(text, checkIcon, iconRes, showFlag));
        return this;
    }

    public void dismiss() {
        if (!showing) {
            return;
        }
        showing = false;
        menuLayout.setVisibility(View.GONE);
        menuLayout.setAnimation(AnimationUtils.loadAnimation(overlay.getContext(), R.anim.popup_menu_hide));
        mask.setVisibility(View.GONE);
        mask.setAnimation(AnimationUtils.loadAnimation(overlay.getContext(), R.anim.popup_mask_hide));
        // The overlay is captured here because a new show during the 200 ms delay replaces the
        // overlay field.
        final FrameLayout dismissedOverlay = overlay;
        mask.postOnAnimationDelayed(new Runnable() {
            @Override
            public void run() {
                container.removeView(dismissedOverlay);
                // Items are cleared only if no new show happened in the meantime. Example: dismiss
                // at 0 ms and show at 50 ms with the same items; at 200 ms the old overlay is
                // removed, but the list stays for the new menu.
                if (overlay == dismissedOverlay) {
                    items.clear();
                }
            }
        }, 200);
        // The listener is called at once, before the overlay is actually removed.
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
    }

    public PopupMenu setContainer(FrameLayout container) {
        this.container = container;
        return this;
    }

    /**
     * This takes effect only after show has created menuLayout. The padding is in dp and is
     * applied as left and right margins.
     */
    public void setMenuBackground(int padding, Drawable drawable) {
        if (menuLayout != null) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) menuLayout.getLayoutParams();
            params.setMargins(ScreenUtil.dpToPx(padding), 0, ScreenUtil.dpToPx(padding), 0);
            menuLayout.setLayoutParams(params);
            menuLayout.setBackground(drawable);
        }
    }

    public PopupMenu setDismissListener(DismissListener listener) {
        this.dismissListener = listener;
        return this;
    }

    public PopupMenu setItemListener(ItemClickListener listener) {
        this.itemListener = listener;
        return this;
    }


    public void show() {
        if (showing) {
            return;
        }

        showing = true;
        // A fresh overlay is inflated on every show and added at full size (-1, -1), so the
        // container must be set first.
        overlay = (FrameLayout) View.inflate(container.getContext(), R.layout.popup_menu_overlay, null);
        mask = overlay.findViewById(R.id.mask);
        menuLayout = (LinearLayout) overlay.findViewById(R.id.menu_layout);

        container.addView(overlay, new FrameLayout.LayoutParams(-1, -1));
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        addItemViews();
        showAnimation();
    }

    private void addItemViews() {
        for (int i = 0; i < items.size(); i++) {
            menuLayout.addView(createItemView(i));
        }
    }

    private View createItemView(int position) {
        PopupItem item = items.get(position);
        View view = LayoutInflater.from(container.getContext()).inflate(R.layout.popup_menu_item, menuLayout, false);
        ItemViewHolder holder = new ItemViewHolder(view);
        holder.title.setText(item.text);
        // The check mark appears only for a selected item whose iconRes is 0 or less. An item with
        // an icon never shows it, though its title still gets the selected state.
        holder.check.setVisibility(item.selected && item.iconRes <= 0 ? View.VISIBLE : View.GONE);
        if (item.iconRes <= 0) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setImageResource(item.iconRes);
        }
        holder.title.setSelected(item.selected);
        if (item.showDot) {
            holder.dot.setVisibility(View.VISIBLE);
        } else {
            holder.dot.setVisibility(View.GONE);
        }

        view.setTag(position);
        view.setOnClickListener(itemClickListener);
        return view;
    }

    /**
     * <p>描述：显示动画</p>
     */
    private void showAnimation() {
        menuLayout.setVisibility(View.VISIBLE);
        menuLayout.setAnimation(AnimationUtils.loadAnimation(overlay.getContext(), R.anim.popup_menu_show));
        mask.setVisibility(View.VISIBLE);
        mask.setAnimation(AnimationUtils.loadAnimation(overlay.getContext(), R.anim.popup_mask_show));
    }


    //*************************************** nested class *****************************************/

    private static class PopupItem {
        String text;
        boolean selected;
        int iconRes;
        boolean showDot;

        PopupItem(String text, boolean selected, int iconRes, boolean showFlag) {
            this.text = text;
            this.selected = selected;
            this.iconRes = iconRes;
            this.showDot = showFlag;
        }
    }

    class ItemViewHolder {
        @FieldTag(R.id.icon)
        ImageView icon;
        @FieldTag(R.id.title)
        TextView title;
        @FieldTag(R.id.dot)
        private View dot;
        @FieldTag(R.id.check)
        View check;

        /**
         * ViewInjector fills each field from the view id named in its FieldTag.
         */
        ItemViewHolder(View view) {
            ViewInjector.inject(this,view);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    public interface DismissListener {
        void onDismiss(PopupMenu sender);
    }
}
