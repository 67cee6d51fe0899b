/*
 * Shows a list of text items in a dialog that is either centered with a fixed width or, for any
 * other gravity, stretched across the screen. The gravity given to the constructor picks the style
 * and background when the dialog is built, and it picks the window width and position in onCreate.
 * setItems rebuilds the rows. Tapping a row cancels the dialog and then reports that row's index
 * to the listener from setOnClickListener, while the close view only cancels. setTitle hides the
 * whole title bar when the title is null.
 */
package com.qiyukf.unicorn.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.qiyukf.unicorn.R;

public class CategoryDialog extends Dialog implements View.OnClickListener {

    private View titleLayout;
    private View vClose;
    private TextView tvTitle;
    private LinearLayout container;

    private int gravity;
    private UnicornDialog.OnClickListener listener;

    public CategoryDialog(Context context, int gravity) {
        // Gravity.CENTER picks the default dialog style, and every other value, such as
        // Gravity.BOTTOM, picks the popup style.
        super(context, gravity == Gravity.CENTER ? R.style.ysf_dialog_default_style : R.style.ysf_popup_dialog_style);
        this.gravity = gravity;
        View view = LayoutInflater.from(context).inflate(R.layout.ysf_dialog_category, null);
        if (gravity == Gravity.CENTER) {
            view.setBackgroundResource(R.drawable.ysf_dialog_bg);
        } else {
            view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.ysf_white));
        }
        titleLayout = view.findViewById(R.id.ysf_dialog_category_title_layout);
        vClose = view.findViewById(R.id.ysf_dialog_category_close);
        tvTitle = view.findViewById(R.id.ysf_dialog_category_title);
        container = view.findViewById(R.id.ysf_dialog_category_item_container);
        vClose.setOnClickListener(this);
        setContentView(view);
    }

    @Override
    public void onClick(View v) {
        if (v == vClose) {
            cancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Uses the gravity stored by the constructor: a centered dialog gets the fixed width
        // dimension, and any other gravity makes the window span the full width.
        lp.width = gravity == Gravity.CENTER ? getContext().getResources().getDimensionPixelSize(R.dimen.ysf_dialog_width) : ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.gravity = gravity;
        getWindow().setAttributes(lp);
    }

    public void setItems(String[] items) {
        // Clears earlier rows, so a repeated call replaces the list instead of appending to it; a
        // null array throws at items.length.
        container.removeAllViews();
        for (int i = 0; i < items.length; i++) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.ysf_dialog_category_item, container, false);
            final TextView name = view.findViewById(R.id.ysf_dialog_category_item_name);
            View divider = view.findViewById(R.id.ysf_dialog_category_item_divider);
            name.setText(items[i]);
            // The last row hides its divider: with three items, rows 0 and 1 show it and row 2
            // does not.
            divider.setVisibility(i == items.length - 1 ? View.GONE : View.VISIBLE);
            // A final copy of the loop index, so each row's click handler reports its own
            // position.
            final int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is cancelled before the listener runs, so a tap closes it even
                    // when no listener is set.
                    cancel();
                    if (listener != null) {
                        listener.onClick(finalI);
                    }
                }
            });
            container.addView(view);
        }
    }

    public void setOnClickListener(UnicornDialog.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void setTitle(CharSequence title) {
        // Only null hides the title bar; an empty string keeps the bar visible with blank text.
        titleLayout.setVisibility(title == null ? View.GONE : View.VISIBLE);
        tvTitle.setText(title);
    }
}
