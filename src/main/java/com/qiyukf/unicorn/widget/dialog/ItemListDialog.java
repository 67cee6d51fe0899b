/*
 * Shows a vertical list of tappable text items below the optional title and message of the shared
 * dialog. setItems adds a divider and then an item for each entry. Just before display, show
 * decides whether the first divider appears and which rounded background each item gets; both
 * depend on whether a title or message is visible. A tap cancels the dialog and reports the item's
 * index, unless the item's text equals the localized cancel string, in which case it only closes.
 * show uses the first divider, so setItems must have run with at least one item.
 */
package com.qiyukf.unicorn.widget.dialog;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiyukf.unicorn.R;
import util2.ScreenUtil;

import java.util.ArrayList;
import java.util.List;

class ItemListDialog extends DialogBase<ItemListDialog> {

    private LinearLayout content;
    /**
     * The divider above the first item, set by setItems and read by show; it stays null until
     * setItems adds an item.
     */
    private View firstDivider;

    public ItemListDialog(Context context) {
        super(context);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER_HORIZONTAL);
        dialog.dialogContent.removeAllViews();
        dialog.dialogContent.addView(content, RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
    }

    private boolean hasTitleOrMsg() {
        // Relies on DialogBase hiding the title and message views when their text is empty.
        return dialog.tvTitle.getVisibility() == View.VISIBLE || dialog.tvMessage.getVisibility() == View.VISIBLE;
    }

    private void setItemBg() {
        // Collects only the TextView children as items and leaves the other children out.
        List<TextView> items = new ArrayList<>(content.getChildCount());
        for (int k = 0; k < content.getChildCount(); k++) {
            View view = content.getChildAt(k);
            if (view instanceof TextView) {
                items.add((TextView) view);
            }
        }
        for (int i = 0; i < items.size(); i++) {
            TextView itemView = items.get(i);
            // The first item's background depends on what sits above it: with a title or message
            // it continues that block, and without one it starts the list. A single item is both
            // first and last, so one item with no title gets the single selector.
            if (i == 0) {
                if (items.size() == 1) {
                    itemView.setBackgroundResource(hasTitleOrMsg() ? R.drawable.ysf_dialog_item_bottom_selector : R.drawable.ysf_dialog_item_single_selector);
                } else {
                    itemView.setBackgroundResource(hasTitleOrMsg() ? R.drawable.ysf_dialog_item_middle_selector : R.drawable.ysf_dialog_item_top_selector);
                }
            } else if (i == items.size() - 1) {
                itemView.setBackgroundResource(R.drawable.ysf_dialog_item_bottom_selector);
            } else {
                itemView.setBackgroundResource(R.drawable.ysf_dialog_item_middle_selector);
            }
        }

    }

    public ItemListDialog setItems(final CharSequence[] items) {
        content.removeAllViews();
        LinearLayout.LayoutParams contentLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams dividerLP = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dpToPx(0.5f));
        for (int i = 0; i < items.length; i++) {
            // Every item, the first included, has a divider above it; show hides the first divider
            // when nothing sits above the list.
            View divider = LayoutInflater.from(context).inflate(R.layout.ysf_include_divider, content, false);
            content.addView(divider, dividerLP);
            View item = LayoutInflater.from(context).inflate(R.layout.ysf_dialog_content_item_list_item, content, false);
            // The root of the item layout must be a TextView, or this cast throws.
            TextView tv = (TextView) item;
            tv.setText(items[i]);
            final int position = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel runs first, so every tap closes the dialog even when no listener is
                    // set.
                    dialog.cancel();
                    if (listener != null) {
                        // Fallback label for the case where no context is available; an empty
                        // localized string returns here without reporting the tap.
                        String cancel = context != null ? context.getString(R.string.ysf_cancel) : "cancel";
                        if (TextUtils.isEmpty(cancel)) {
                            return;
                        }
                        // The "cancel" item only closes the dialog and is not reported
                        if (cancel.equals(items[position])) {
                            if (dialog != null) {
                                dialog.cancel();
                            }
                        } else {
                            listener.onClick(position);
                        }
                    }
                }
            });
            content.addView(tv, contentLP);
            if (i == 0) {
                firstDivider = divider;
            }
        }
        return this;
    }

    @Override
    public void show() {
        firstDivider.setVisibility(hasTitleOrMsg() ? View.VISIBLE : View.GONE);
        setItemBg();
        super.show();
    }

}
