/*
 * Text view base that adds long-press copying and a fold indicator. A long press opens a one-item
 * list dialog whose choice copies the whole text to the clipboard. setFoldMode draws an arrow
 * under the text for the folded or unfolded mode. Subclasses drive the mode; this class only
 * stores it and draws it.
 */
package com.qiyukf.desk.ui.worksheet.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.qiyukf.desk.R;

import util2.ClipboardUtil;
import util2.ScreenUtil;

import app.ui.dialog.DialogUtils;

public class FoldableTextView extends AppCompatTextView {
    /**
     * Folded shows the down arrow, unfolded shows the fold icon, and none draws nothing.
     */
    protected static final int MODE_NONE = 0, MODE_FOLDED_AND_CLICKABLE = -1, MODE_UNFOLDED = 1;
    protected int foldMode = MODE_NONE;

    public FoldableTextView(Context context) {
        this(context, null);
    }

    public FoldableTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public FoldableTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The selector background is applied only when the style or the attributes supplied none.
     */
    private void init() {
        setOnLongClickListener(this::onLongPress);
        if (getBackground() == null) {
            setBackgroundResource(R.drawable.selector_long_press);
        }
    }

    /**
     * Returning true consumes the long press, so a click listener does not also fire on release.
     */
    private boolean onLongPress(View v) {
        showCopyMenu();
        return true;
    }

    /**
     * The item index is ignored because the list holds only the copy entry.
     */
    private void copyText(int which) {
        ClipboardUtil.copyText(getContext(), getText());
    }

    private void showCopyMenu() {
        CharSequence[] items = new CharSequence[]{getContext().getString(R.string.text_copy)};
        DialogUtils.showListDialog(getContext(), null, items, true, this::copyText);
    }

    public int getMode() {
        return foldMode;
    }

    /**
     * The early return skips redrawing when the mode has not changed. The drawable goes into the
     * bottom slot of setCompoundDrawables, sized 22 by 11 dp with 5 dp padding. In MODE_NONE all
     * four slots are cleared.
     */
    public void setFoldMode(int mode) {
        if (mode == foldMode) {
            return;
        }
        foldMode = mode;

        Drawable right = null;
        if (foldMode == MODE_FOLDED_AND_CLICKABLE) {
            right = getResources().getDrawable(R.drawable.btn_arrow_down);
        } else if (foldMode == MODE_UNFOLDED) {
            right = getResources().getDrawable(R.drawable.ic_work_sheet_detail_fold);
        }

        if (right != null) {
            right.setBounds(0, 0, ScreenUtil.dpToPx(22.0F), ScreenUtil.dpToPx(11.0F));
            setCompoundDrawablePadding(ScreenUtil.dpToPx(5.0F));
        }
        setCompoundDrawables(null, null, null, right);


    }
}
