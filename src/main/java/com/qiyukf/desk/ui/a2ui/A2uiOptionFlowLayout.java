/*
 * A ViewGroup that flows its children left to right, wrapping to a new row when the next child
 * would pass the content width. onMeasure works out the wrapped size, and onLayout runs the same
 * wrapping again on the measured sizes, storing the rows, their heights and their widths in
 * parallel lists before placing each child. With ignoreTrailingRightMargin set, the last child's
 * right margin in a row does not count towards the row width. lineGap adds vertical space between
 * rows but not after the last row.
 */
package com.qiyukf.desk.ui.a2ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class A2uiOptionFlowLayout extends ViewGroup {

    /**
     * The three lists are parallel, so index i describes the same row in each. They are rebuilt on
     * every onLayout call.
     */
    protected List<List<View>> rows = new ArrayList<>();
    protected List<Integer> rowHeights = new ArrayList<>();
    protected List<Integer> rowWidths = new ArrayList<>();
    /**
     * A value of -1 starts each row at the left padding, 0 centres it and 1 pushes it to the end.
     * Any other value keeps the running left position.
     */
    private int gravity = -1;
    private List<View> currentRow = new ArrayList<>();
    private int lineGap;
    private boolean ignoreTrailingRightMargin = true;

    public A2uiOptionFlowLayout(Context context) {
        this(context, null);
    }

    public A2uiOptionFlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public A2uiOptionFlowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The MarginLayoutParams overrides matter because onMeasure and onLayout cast every child's
     * params to MarginLayoutParams.
     */
    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams params) {
        return new MarginLayoutParams(params);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        rows.clear();
        rowHeights.clear();
        rowWidths.clear();
        currentRow.clear();
        // getWidth includes the padding, which is why the wrap test below subtracts it.
        int width = getWidth();
        int itemWidth;
        int rowWidth = 0;
        int rowHeight = 0;
        int trailingRightMargin = 0;
        for (int i = 0, cnt = getChildCount(); i < cnt; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            itemWidth = childWidth + lp.leftMargin + lp.rightMargin;
            if (ignoreTrailingRightMargin) {
                itemWidth -= lp.rightMargin;
            }
            // The non-empty check keeps a child wider than the row from leaving an empty row
            // behind. That child goes onto its own row instead.
            if (!currentRow.isEmpty() && rowWidth + itemWidth > width - getPaddingLeft() - getPaddingRight()) {
                rowHeights.add(rowHeight);
                rows.add(currentRow);
                // The last child's right margin is removed so that gravity centres or aligns the
                // visible content.
                rowWidths.add(ignoreTrailingRightMargin ? rowWidth - trailingRightMargin : rowWidth);
                rowHeight = lp.topMargin + childHeight + lp.bottomMargin;
                currentRow = new ArrayList<>();
                rowWidth = 0;
            }
            rowWidth += lp.leftMargin + childWidth;
            if (ignoreTrailingRightMargin) {
                rowWidth += lp.rightMargin;
            } else {
                rowWidth += lp.rightMargin;
            }
            rowHeight = Math.max(rowHeight, lp.topMargin + childHeight + lp.bottomMargin);
            currentRow.add(child);
            if (ignoreTrailingRightMargin) {
                trailingRightMargin = lp.rightMargin;
            }
        }

        // The final row is always added. With no visible children, this gives a single empty row
        // of height 0.
        rowHeights.add(rowHeight);
        rowWidths.add(ignoreTrailingRightMargin ? rowWidth - trailingRightMargin : rowWidth);
        rows.add(currentRow);

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int rowCount = rows.size();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            currentRow = rows.get(rowIndex);
            rowHeight = rowHeights.get(rowIndex);
            rowWidth = rowWidths.get(rowIndex);
            switch (gravity) {
                case -1:
                    left = getPaddingLeft();
                    break;
                case 0:
                    // For example, a 300px width with a 200px row centres the row at 50px plus the
                    // left padding.
                    left = (width - rowWidth) / 2 + getPaddingLeft();
                    break;
                case 1:
                    left = width - rowWidth + getPaddingLeft();
                    break;
                default:
                    break;
            }
            for (int childIndex = 0; childIndex < currentRow.size(); childIndex++) {
                View child = currentRow.get(childIndex);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }
                MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                int lc = left + lp.leftMargin;
                int tc = top + lp.topMargin;
                int rc = lc + child.getMeasuredWidth();
                int bc = tc + child.getMeasuredHeight();
                child.layout(lc, tc, rc, bc);
                left += child.getMeasuredWidth() + lp.leftMargin;
                // The right margin is skipped only after the last child of a row when trailing
                // margins are ignored.
                if (!ignoreTrailingRightMargin || childIndex < currentRow.size() - 1) {
                    left += lp.rightMargin;
                }
            }
            top += rowHeight;
            if (rowIndex < rowCount - 1) {
                top += lineGap;
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        // A MATCH_PARENT width under AT_MOST is treated as exact, so the layout takes the full
        // offered width rather than its content width.
        if (modeWidth == MeasureSpec.AT_MOST
                && getLayoutParams() != null
                && getLayoutParams().width == LayoutParams.MATCH_PARENT) {
            modeWidth = MeasureSpec.EXACTLY;
        }
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int width = 0;
        int height = 0;
        int rowWidth = 0;
        int rowHeight = 0;
        int childCount = getChildCount();
        int lastRightMargin = 0;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == View.GONE) {
                // A GONE last child still has to close the open row, or that row's height would be
                // lost.
                if (i == childCount - 1) {
                    width = Math.max(rowWidth, width);
                    height += rowHeight;
                }
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            if (ignoreTrailingRightMargin) {
                childWidth -= lp.rightMargin;
            }
            // Unlike onLayout, this check also wraps before the first child. For example, a first
            // child wider than the content width closes an empty row of height 0, and the
            // rowHeight guard keeps that from adding a line gap.
            if (rowWidth + childWidth > sizeWidth - getPaddingLeft() - getPaddingRight()) {
                if (ignoreTrailingRightMargin) {
                    rowWidth -= lastRightMargin;
                }
                width = Math.max(width, rowWidth);
                if (rowHeight > 0) {
                    height += lineGap;
                }
                height += rowHeight;
                rowWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                rowHeight = childHeight;
                lastRightMargin = ignoreTrailingRightMargin ? lp.rightMargin : 0;
            } else {
                rowWidth += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                rowHeight = Math.max(rowHeight, childHeight);
                lastRightMargin = ignoreTrailingRightMargin ? lp.rightMargin : 0;
            }

            if (i == childCount - 1) {
                width = Math.max(width, ignoreTrailingRightMargin ? rowWidth - lastRightMargin : rowWidth);
                height += rowHeight;
            }
        }

        // An EXACTLY spec wins. Otherwise the wrapped content size plus padding is used, and that
        // size is not clamped to an AT_MOST limit.
        int w = modeWidth == MeasureSpec.EXACTLY ? sizeWidth : width + getPaddingLeft() + getPaddingRight();
        int h = modeHeight == MeasureSpec.EXACTLY ? sizeHeight : height + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(w, h);
    }

    public void setIgnoreTrailingRightMargin(boolean ignoreTrailingRightMargin) {
        this.ignoreTrailingRightMargin = ignoreTrailingRightMargin;
        requestLayout();
    }

    public void setLineGap(int gapPx) {
        // Negative gaps are clamped to 0.
        lineGap = Math.max(0, gapPx);
        requestLayout();
    }
}
