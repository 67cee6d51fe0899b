/*
 * A LinearLayout that adds CSS-like sizing and spacing on top of the normal LinearLayout pass:
 * percentage child sizes, a maximum width for nested containers, cross-axis stretch, and
 * space-between/space-around distribution. onMeasure temporarily rewrites child LayoutParams, lets
 * LinearLayout measure with those values, then puts the original values back, so the rewrites only
 * last for that pass. After that it re-measures children for stretch. onLayout lets LinearLayout
 * place the children and then shifts them along the main axis. The package-private setters store
 * parsed style values and request a new layout.
 */
package com.qiyukf.desk.ui.a2ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.qiyukf.logmodule.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class A2uiContainerLayout extends LinearLayout {

    /**
     * A value of -1 means no limit. Only one of the pixel width and the fraction is set at a time,
     * and the fraction is stored as a ratio, so "50%" becomes 0.5.
     */
    private int maxWidthPx = -1;
    private float maxWidthPercent = -1f;
    private boolean stretch;
    /**
     * Holds the normalized value from setA2uiJustifyContent. Only "space-between" and
     * "space-around" change anything, and only in onLayout.
     */
    private String justifyContent = "";

    public A2uiContainerLayout(Context context) {
        super(context);
    }

    public A2uiContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public A2uiContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The returned snapshots hold the params as they were before the percentage rewrite. They
        // must be restored after super.onMeasure so the rewrite does not outlive this pass.
        List<LayoutSnapshot> snapshots = overrideChildSizes(widthMeasureSpec, heightMeasureSpec);
        // Max width is applied only to a horizontal row with a bounded width, because the cap is
        // resolved against the row's content width.
        if (getOrientation() == HORIZONTAL
                && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            int available = Math.max(
                    0,
                    MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight()
            );
            List<WidthSnapshot> widthSnapshots = new ArrayList<>();
            List<LayoutSnapshot> pinnedSnapshots = new ArrayList<>();
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Only nested A2uiContainerLayout children carry a max width, so any other child
                // keeps LinearLayout's normal sizing.
                if (child.getVisibility() == GONE || !(child instanceof A2uiContainerLayout)) {
                    continue;
                }
                int resolved = ((A2uiContainerLayout) child).resolveMaxWidth(available);
                // A negative value means no limit. A cap at or above the available width cannot
                // shrink the child, so it is skipped. For example, with 300px available, a 50% cap
                // resolves to 150 and the child is pinned.
                if (resolved < 0 || resolved >= available) {
                    continue;
                }
                if (!(child.getLayoutParams() instanceof LayoutParams)) {
                    continue;
                }
                LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
                // The child is measured AT_MOST the cap so it takes its content width up to the
                // limit. That width is then fixed in the params with weight 0, so LinearLayout
                // cannot grow it back past the cap.
                child.measure(
                        MeasureSpec.makeMeasureSpec(resolved, MeasureSpec.AT_MOST),
                        heightMeasureSpec
                );
                // These snapshots record the params after any percentage rewrite, not the declared
                // ones.
                widthSnapshots.add(new WidthSnapshot(layoutParams, layoutParams.width));
                pinnedSnapshots.add(new LayoutSnapshot(
                        layoutParams,
                        layoutParams.width,
                        layoutParams.height,
                        layoutParams.weight
                ));
                layoutParams.width = child.getMeasuredWidth();
                layoutParams.weight = 0f;
            }
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            for (WidthSnapshot snapshot : widthSnapshots) {
                snapshot.params.width = snapshot.width;
            }
            // The order matters. The pinned snapshots bring back the percentage-rewritten values
            // first. Restoring the earlier snapshots afterwards returns each child to its declared
            // width, height and weight.
            restoreChildParams(pinnedSnapshots);
            restoreChildParams(snapshots);
            // Stretch needs this layout's final measured size, so it runs only after
            // super.onMeasure.
            measureUnweightedChildren();
            return;
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        restoreChildParams(snapshots);
        measureUnweightedChildren();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (!"space-between".equals(justifyContent) && !"space-around".equals(justifyContent)) {
            return;
        }
        boolean horizontal = getOrientation() == HORIZONTAL;
        int visibleCount = 0;
        int usedSize = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            visibleCount++;
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            usedSize += horizontal
                    ? child.getMeasuredWidth() + layoutParams.leftMargin + layoutParams.rightMargin
                    : child.getMeasuredHeight() + layoutParams.topMargin + layoutParams.bottomMargin;
        }
        // Space-between with one child has no gap to fill, so the child stays where LinearLayout
        // placed it.
        if (visibleCount == 0 || (visibleCount < 2 && "space-between".equals(justifyContent))) {
            return;
        }
        int available = horizontal
                ? getWidth() - getPaddingLeft() - getPaddingRight()
                : getHeight() - getPaddingTop() - getPaddingBottom();
        int extra = available - usedSize;
        // When the children already fill or overflow the axis, nothing is shifted and nothing is
        // compressed.
        if (extra <= 0) {
            return;
        }
        // Distribute the free space between (or around) the visible children along the main axis.
        boolean around = "space-around".equals(justifyContent);
        // For example, with 90px free and 4 children, space-between gives a 30px slot and offsets
        // 0, 30, 60 and 90. Space-around gives a 22.5px slot and rounded offsets 11, 34, 56 and
        // 79.
        float slot = extra / (float) (around ? visibleCount : visibleCount - 1);
        int index = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // The offset grows with each child's index because LinearLayout has already packed the
            // children one after another. Each child only needs the gaps added before it, and
            // space-around adds half a slot in front of the first child.
            int offset = Math.round((around ? slot / 2f : 0f) + slot * index);
            if (horizontal) {
                child.layout(
                        child.getLeft() + offset,
                        child.getTop(),
                        child.getRight() + offset,
                        child.getBottom()
                );
            } else {
                child.layout(
                        child.getLeft(),
                        child.getTop() + offset,
                        child.getRight(),
                        child.getBottom() + offset
                );
            }
            index++;
        }
    }

    /**
     * Accepts either a percentage such as "50%" or a dimension string passed to
     * StyleApplier.parseDimension with -1 as the default. Both fields are reset first, so a null,
     * negative, NaN or unparseable percentage leaves the layout with no limit.
     */
    void setA2uiMaxWidth(String value) {
        maxWidthPx = -1;
        maxWidthPercent = -1f;
        if (value == null) {
            return;
        }
        String text = value.trim().toLowerCase(Locale.US);
        if (text.endsWith("%")) {
            try {
                float percent = Float.parseFloat(text.substring(0, text.length() - 1));
                if (!Float.isNaN(percent) && !Float.isInfinite(percent) && percent >= 0) {
                    maxWidthPercent = percent / 100f;
                }
            } catch (Exception e) {
                Logger.error("A2uiContainerLayout", "max width parse failed", e);
            }
        } else {
            maxWidthPx = StyleApplier.parseDimension(getContext(), text, -1);
        }
        requestLayout();
    }

    /**
     * "between" and "around" are aliases for the full names. Any other string is stored but has no
     * effect in onLayout. A new layout is requested only when the value actually changes.
     */
    void setA2uiJustifyContent(String value) {
        String normalized = value == null ? "" : value.trim().toLowerCase(Locale.US);
        if ("between".equals(normalized)) {
            normalized = "space-between";
        }
        if ("around".equals(normalized)) {
            normalized = "space-around";
        }
        if (!justifyContent.equals(normalized)) {
            justifyContent = normalized;
            requestLayout();
        }
    }

    /**
     * Only "stretch", in any letter case, turns stretching on. Any other value, including null,
     * turns it off.
     */
    void setA2uiAlignItems(String value) {
        String normalized = value == null ? "" : value.trim();
        boolean nextStretch = "stretch".equalsIgnoreCase(normalized);
        if (stretch != nextStretch) {
            stretch = nextStretch;
            requestLayout();
        }
    }

    /**
     * Resolves each child's percentage size against this layout's content box. An UNSPECIFIED axis
     * gives -1, which skips that percentage. For example, a width of 400 with 20px padding on each
     * side and a 0.25 percentage gives round(360 × 0.25) = 90.
     */
    private List<LayoutSnapshot> overrideChildSizes(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int availableWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? -1
                : Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight());
        int availableHeight = heightMode == MeasureSpec.UNSPECIFIED
                ? -1
                : Math.max(0, MeasureSpec.getSize(heightMeasureSpec) - getPaddingTop() - getPaddingBottom());
        List<LayoutSnapshot> snapshots = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || !(child.getLayoutParams() instanceof LayoutParams)) {
                continue;
            }
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            int width = layoutParams.width;
            int height = layoutParams.height;
            float widthPercent = StyleApplier.getPercentWidth(child);
            float heightPercent = StyleApplier.getPercentHeight(child);
            if (availableWidth >= 0 && widthPercent >= 0f) {
                width = Math.round(availableWidth * widthPercent);
            }
            if (availableHeight >= 0 && heightPercent >= 0f) {
                height = Math.round(availableHeight * heightPercent);
            }
            // Only children whose size actually changed are snapshotted and rewritten, so
            // restoreChildParams touches nothing else.
            if (width != layoutParams.width || height != layoutParams.height) {
                snapshots.add(new LayoutSnapshot(
                        layoutParams,
                        layoutParams.width,
                        layoutParams.height,
                        layoutParams.weight
                ));
                layoutParams.width = width;
                layoutParams.height = height;
                // A percentage on the main axis clears the weight, so LinearLayout does not spread
                // leftover space onto a size that is already fixed.
                if (widthPercent >= 0f && getOrientation() == HORIZONTAL) {
                    layoutParams.weight = 0f;
                }
                if (heightPercent >= 0f && getOrientation() == VERTICAL) {
                    layoutParams.weight = 0f;
                }
            }
        }
        return snapshots;
    }

    private void restoreChildParams(List<LayoutSnapshot> snapshots) {
        for (LayoutSnapshot snapshot : snapshots) {
            snapshot.params.width = snapshot.width;
            snapshot.params.height = snapshot.height;
            snapshot.params.weight = snapshot.weight;
        }
    }

    // Stretches children without a fixed cross-axis size to fill the cross axis.
    private void measureUnweightedChildren() {
        if (!stretch) {
            return;
        }
        // For a horizontal layout the cross axis is vertical.
        boolean vertical = getOrientation() == HORIZONTAL;
        int available = vertical
                ? getMeasuredHeight() - getPaddingTop() - getPaddingBottom()
                : getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
        // When the content box has no room on the cross axis there is nothing to stretch into.
        if (available <= 0) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE || !(child.getLayoutParams() instanceof LayoutParams)) {
                continue;
            }
            LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();
            int dimension = vertical ? layoutParams.height : layoutParams.width;
            float explicitSize = vertical
                    ? StyleApplier.getPercentHeight(child)
                    : StyleApplier.getPercentWidth(child);
            // A size of zero or more is a fixed size. Negative values (MATCH_PARENT or
            // WRAP_CONTENT) without a percentage are the only ones stretched.
            if (dimension >= 0 || explicitSize >= 0f) {
                continue;
            }
            int margins = vertical
                    ? layoutParams.topMargin + layoutParams.bottomMargin
                    : layoutParams.leftMargin + layoutParams.rightMargin;
            // Margins come out of the cross-axis space. For example, 200px available with 8px
            // margins on both sides gives the child 184px.
            int childAvailable = Math.max(0, available - margins);
            if (vertical) {
                // The main-axis size keeps the width or height LinearLayout already measured, and
                // only the cross axis is forced.
                child.measure(
                        MeasureSpec.makeMeasureSpec(child.getMeasuredWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(childAvailable, MeasureSpec.EXACTLY)
                );
            } else {
                child.measure(
                        MeasureSpec.makeMeasureSpec(childAvailable, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(child.getMeasuredHeight(), MeasureSpec.EXACTLY)
                );
            }
        }
    }

    /**
     * A percentage cap takes priority over a pixel cap, and the result depends on the width
     * offered by the parent row.
     */
    private int resolveMaxWidth(int available) {
        if (maxWidthPercent >= 0f) {
            return Math.round(available * maxWidthPercent);
        }
        return maxWidthPx;
    }

    /**
     * Records one child's width before onMeasure pins it to its capped size.
     */
    private static final class WidthSnapshot {

        final LayoutParams params;
        final int width;

        WidthSnapshot(LayoutParams params, int width) {
            this.params = params;
            this.width = width;
        }
    }

    /**
     * Holds the width, height and weight a child's params had before onMeasure rewrote them, so
     * restoreChildParams can put them back.
     */
    private static final class LayoutSnapshot {

        final LayoutParams params;
        final int width;
        final int height;
        final float weight;

        LayoutSnapshot(LayoutParams params, int width, int height, float weight) {
            this.params = params;
            this.width = width;
            this.height = height;
            this.weight = weight;
        }
    }
}
