/*
 * Folds its own text after layout: when the text needs more lines than the threshold, it keeps
 * only the leading lines, shows the parent's fold arrow and makes a click swap between the cut
 * text and the full text. The fold state is the inherited mode plus the saved full and cut texts.
 * Any outside text change clears that state, so the next layout can fold the new text again.
 */
package com.qiyukf.desk.ui.worksheet.widget;

import android.content.Context;
import android.text.Layout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

public class FoldSelfTextView extends FoldableTextView {

    /**
     * Number of lines kept when folded; it is set through setMaxLines, and otherwise defaults to 6
     * in init.
     */
    private int collapsedLines;

    private CharSequence truncatedText;

    private CharSequence fullText;

    public FoldSelfTextView(Context context) {
        this(context, null);
    }

    public FoldSelfTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public FoldSelfTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The parent constructor may already have set the threshold from a max lines attribute.
        if (collapsedLines == 0) {
            collapsedLines = 6;
        }
        // The listener stays registered, so applyFold runs after every layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(this::applyFold);
    }

    /**
     * The guard folds only from the untouched state, mode none with no cut text, so repeated
     * layouts do not fold twice. A 10-line text with threshold 6 is cut to 6 lines; a 6-line text
     * is left as it is.
     */
    private void applyFold() {
        Layout layout = getLayout();
        if (layout == null) {
            return;
        }
        int lineCount = layout.getLineCount();
        if (foldMode == MODE_NONE && truncatedText == null) {
            fullText = getText();
            if (lineCount > collapsedLines) {
                setFoldMode(MODE_FOLDED_AND_CLICKABLE);
                // End offset of the line at index collapsedLines - 1. With 6, the kept text runs
                // through the sixth line.
                int lineEnd = layout.getLineEnd(collapsedLines - 1);
                truncatedText = getText().subSequence(0, lineEnd);
                setText(truncatedText);
                enableToggle();
            }
        }
    }

    private void onToggleClick(View v) {
        toggleFold();
    }

    private void enableToggle() {
        setOnClickListener(this::onToggleClick);
    }

    /**
     * The mode is changed before setText so that onTextChanged sees text that matches the new mode
     * and keeps the fold state.
     */
    private void toggleFold() {
        if (foldMode == MODE_FOLDED_AND_CLICKABLE) {
            setFoldMode(MODE_UNFOLDED);
            setText(fullText);
        } else if (foldMode == MODE_UNFOLDED) {
            setFoldMode(MODE_FOLDED_AND_CLICKABLE);
            setText(truncatedText);
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // State is kept only for the swaps made here: the cut text in folded mode, or the full
        // text in unfolded mode. Anything else resets, so the next layout measures the new text
        // from scratch.
        if (truncatedText != null) {
            if (!TextUtils.equals(text, truncatedText) || foldMode != MODE_FOLDED_AND_CLICKABLE) {
                if (!TextUtils.equals(text, fullText) || foldMode != MODE_UNFOLDED) {
                    setFoldMode(MODE_NONE);
                    truncatedText = null;
                }
            }
        }
    }

    /**
     * The TextView version is not called, so the view's own line limit is left alone. The value
     * only sets the fold threshold and forces a new layout, after which applyFold runs.
     */
    @Override
    public void setMaxLines(int maxlines) {
        this.collapsedLines = maxlines;
        requestLayout();
        invalidate();
    }
}
