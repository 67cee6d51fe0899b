/*
 * A wrap-content popup of icon-and-text rows, separated by dividers, that reports the tapped row's
 * position. Rows are children of container in the order of the input arrays. The index given to
 * setItemChecked and setItemVisible is therefore the same index a click reports.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qiyukf.desk.R;

import app.util2.ViewUtils;

public class ImageListPopup extends PopupWindow {

    private LinearLayout container;

    private ItemClickListener listener;

    /**
     * checkRes sets the row count. checkTexts needs at least as many entries, or the loop throws
     * ArrayIndexOutOfBoundsException.
     */
    public ImageListPopup(Context context, int[] checkRes, String[] checkTexts) {
        super(context);
        container = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_popup_container, null);
        for (int i = 0; i < checkRes.length; i++) {
            View item = LayoutInflater.from(context).inflate(R.layout.item_image_list, container, false);
            ImageView imageView = item.findViewById(R.id.image_view);
            TextView textView = item.findViewById(R.id.image_item_text);
            View divider = item.findViewById(R.id.divider);
            imageView.setImageResource(checkRes[i]);
            textView.setText(checkTexts[i]);
            // The divider shows under every row except the last.
            divider.setVisibility(i != checkRes.length - 1 ? View.VISIBLE : View.GONE);
            int index = i;
            item.setOnClickListener((v) -> onItemClick(index, v));
            container.addView(item);
        }
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(container);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * Every tap is reported, with no check against a current selection, unlike CheckPopup.
     */
    private void onItemClick(int index, View v) {
        dismiss();
        if (listener != null) {
            listener.onItemClick(index);
        }
    }

    /**
     * Passes enable to ViewUtils.setViewTreeEnabled for the row at index; getChildAt gives null
     * for an index outside the rows.
     */
    public void setItemChecked(int index, boolean enable) {
        View item = container.getChildAt(index);
        ViewUtils.setViewTreeEnabled(item, enable);
    }

    /**
     * GONE also removes the row from layout, so the popup shrinks.
     */
    public void setItemVisible(int index, boolean visible) {
        View item = container.getChildAt(index);
        item.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }

    public interface ItemClickListener {
        void onItemClick(int index);
    }
}
