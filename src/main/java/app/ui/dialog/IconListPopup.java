/*
 * A full-width popup with a transparent background that lists strings with a check icon on the
 * chosen row and reports taps to a listener. The constructor builds all rows inside the list
 * container of a FrameLayout root and keeps each row's check icon in an array indexed like items.
 * setSelectedIndex moves the check through updateChecks. Every tap closes the popup, but only taps
 * on a row other than the current selection reach the listener.
 */
package app.ui.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qiyukf.desk.R;

public class IconListPopup extends PopupWindow {
    private LinearLayout listContainer;
    private FrameLayout rootLayout;
    private ImageView[] checkIcons;
    private IconSelectListener listener;
    private int selectedIndex;

    public IconListPopup(Context context, String[] items, int checkedIndex) {
        super(context);
        this.selectedIndex = checkedIndex;
        // The inflated layout's root must be a FrameLayout, or this cast throws.
        rootLayout = (FrameLayout) LayoutInflater.from(context).inflate(R.layout.item_popup_icon_list, null);
        listContainer = rootLayout.findViewById(R.id.list_container);
        checkIcons = new ImageView[items.length];
        for (int i = 0; i < items.length; i++) {
            View item = LayoutInflater.from(context).inflate(R.layout.item_icon_list, listContainer, false);
            ImageView icon = item.findViewById(R.id.check_icon);
            TextView textView = item.findViewById(R.id.text_view);
            int index = i;
            // Each lambda captures its own index, so the row built when i is 1 always reports 1.
            item.setOnClickListener((v) -> onItemClick(index, v));
            checkIcons[i] = icon;
            textView.setText(items[i]);
            icon.setVisibility(i == checkedIndex ? View.VISIBLE : View.GONE);
            listContainer.addView(item);
        }
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(rootLayout);
        setBackgroundDrawable(new ColorDrawable(0));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    /**
     * Tapping the current row only dismisses. selectedIndex is left as it is, so the caller
     * updates it with setSelectedIndex after onSelect if the new choice should stick.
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

    /**
     * Shows the icon at checkedIndex and hides the rest; -1 or any index past the end hides them
     * all.
     */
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

    public void setListener(IconSelectListener listener) {
        this.listener = listener;
    }

    public void setSelectedIndex(int index) {
        this.selectedIndex = index;
        updateChecks(index);
    }

    public interface IconSelectListener {
        void onSelect(int index);
    }
}
