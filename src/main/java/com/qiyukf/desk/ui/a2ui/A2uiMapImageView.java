/*
 * An ImageView that always measures itself at a 16:9 ratio derived from its width. When the parent
 * gives no width bound, it uses 240dp as the width.
 */
package com.qiyukf.desk.ui.a2ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import util2.ScreenUtil;

public final class A2uiMapImageView extends ImageView {

    public A2uiMapImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = ScreenUtil.dpToPx(240f);
        } else {
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // For example, a width of 320px gives a height of round(320 × 9 / 16) = 180px. Both sizes
        // are then forced EXACTLY, so the parent's height spec is ignored.
        int height = Math.round(width * 9f / 16f);
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        );
    }
}
