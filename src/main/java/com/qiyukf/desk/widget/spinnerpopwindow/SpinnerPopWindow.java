package com.qiyukf.desk.widget.spinnerpopwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;

import java.util.List;

import app.ui.dialog.IconListPopup;

/**
 * A label with a drop-down arrow that shows the chosen option; a tap opens the list of options
 * below it and the pick is reported by position.
 */
public class SpinnerPopWindow extends FrameLayout {

    public interface OnItemSelectListener {
        void onSelect(int position);
    }

    private final TextView label;
    private List<String> data;
    private int selectedIndex;
    private IconListPopup popup;
    private OnItemSelectListener listener;

    public SpinnerPopWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
        label = new TextView(context);
        label.setGravity(Gravity.CENTER);
        label.setTextColor(getResources().getColor(R.color.normal_text, null));
        label.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrow_dropdown, 0);
        addView(label, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(v -> {
            if (popup != null && !popup.isShowing()) {
                popup.showAsDropDown(this);
            }
        });
    }

    /**
     * An empty list leaves the label empty and the tap without effect.
     */
    public void setData(List<String> data, OnItemSelectListener listener) {
        this.data = data;
        this.listener = listener;
        selectedIndex = 0;
        if (data == null || data.isEmpty()) {
            popup = null;
            label.setText("");
            return;
        }
        popup = new IconListPopup(getContext(), data.toArray(new String[0]), selectedIndex);
        popup.setListener(this::onPicked);
        label.setText(data.get(selectedIndex));
    }

    private void onPicked(int index) {
        selectedIndex = index;
        popup.setSelectedIndex(index);
        label.setText(data.get(index));
        if (listener != null) {
            listener.onSelect(index);
        }
    }
}
