/*
 * A full-width white popup that lists strings, puts a check icon on the chosen row and draws
 * dividers between rows. The constructor builds every row and keeps the check icons in an array
 * indexed like items; setSelectedIndex later toggles them through updateChecks. Every tap
 * dismisses the popup, but the listener hears only about rows other than the current selection.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qiyukf.desk.R;

public class CheckPopup extends PopupWindow {

    private LinearLayout container;

    private ColorSelectListener listener;

    /**
     * One icon per item, in items order, so the check can move without rebuilding rows.
     */
    private ImageView[] checkIcons;

    private int selectedIndex;

    public CheckPopup(Context context, String[] items, int checkedIndex) {
        super(context);
        this.selectedIndex = checkedIndex;
        View view = LayoutInflater.from(context).inflate(R.layout.item_check_popup, null);
        container = view.findViewById(R.id.check_popup_container);
        checkIcons = new ImageView[items.length];
        for (int i = 0; i < items.length; i++) {
            View item = LayoutInflater.from(context).inflate(R.layout.item_icon_list, container, false);
            ImageView icon = item.findViewById(R.id.check_icon);
            TextView textView = item.findViewById(R.id.text_view);
            View divider = item.findViewById(R.id.check_item_divider);
            // Only the last row hides its divider, so a single-item list shows none.
            divider.setVisibility(i == items.length - 1 ? View.GONE : View.VISIBLE);
            int index = i;
            item.setOnClickListener((v) -> onItemClick(index, v));
            checkIcons[i] = icon;
            textView.setText(items[i]);
            icon.setVisibility(i == checkedIndex ? View.VISIBLE : View.GONE);
            container.addView(item);
        }
        setElevation(20f);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(view);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * Tapping the already-selected row just closes the popup. selectedIndex does not change here,
     * so the caller must call setSelectedIndex from onSelect to keep the new choice. Without that,
     * tapping row 2 twice reports 2 both times.
     */
    private void onItemClick(int index, View v) {
        dismiss();
        if (selectedIndex == index) {
            return;
        }
        if (listener != null) {
            listener.onSelect(index);
        }
    }

    private void updateChecks(int checkedIndex) {
        for (int i = 0; i < checkIcons.length; i++) {
            ImageView imageView = checkIcons[i];
            if (imageView != null) {
                if (i == checkedIndex) {
                    imageView.setVisibility(View.VISIBLE);
                } else {
                    imageView.setVisibility(View.GONE);
                }
            }
        }
    }

    public void setListener(ColorSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Updates both the index that the click check uses and the visible marks. An out-of-range
     * index hides every check.
     */
    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        updateChecks(index);
    }

    public interface ColorSelectListener {
        void onSelect(int index);
    }
}
