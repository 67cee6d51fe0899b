/*
 * Fills the whole view with opaque white, then paints an anti-aliased filled rounded rectangle
 * over its measured bounds. The color and corner radius can be changed through setters. onDraw
 * reads them on each pass, so a new value shows on the next redraw.
 */
package com.qiyukf.desk.widget.textview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import app.util.DrawableUtil;

import util2.ScreenUtil;

public class RoundRectView extends View {

    private int color = DrawableUtil.getColor(0);

    private Paint paint;

    /**
     * Two dp converted to pixels. The same value is used for both the x and y corner radii.
     */
    private float roundRadius = ScreenUtil.dpToPx(2.0F);

    public RoundRectView(Context context) {
        this(context, null);
    }

    public RoundRectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundRectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    public int getColor() {
        return this.color;
    }

    public float getRoundRadius() {
        return this.roundRadius;
    }

    @Override
    protected void onDraw(Canvas paramCanvas) {
        super.onDraw(paramCanvas);
        // -1 is the ARGB int 0xFFFFFFFF, which is opaque white. It is painted first so the corners
        // outside the rounded shape show white.
        paramCanvas.drawColor(-1);
        this.paint.setColor(this.color);
        // Uses the measured size from the origin, so the shape covers the whole view whatever its
        // padding.
        RectF rectF = new RectF(0.0F, 0.0F, getMeasuredWidth(), getMeasuredHeight());
        paramCanvas.drawRoundRect(rectF, this.roundRadius, this.roundRadius, this.paint);
    }

    public void setColor(int paramInt) {
        this.color = paramInt;
    }

    public void setRoundRadius(float paramFloat) {
        this.roundRadius = paramFloat;
    }
}
