/*
 * Draws a round avatar. When a bitmap is present it is drawn by the parent shape view. Otherwise
 * the view fills a circle with bgColor and centers white text on it. loadImage shows the default
 * resource, cancels any earlier Glide request and records whether a remote load is expected.
 * onDraw reads that flag and removes a leftover bitmap when no image should be shown.
 */
package com.qiyukf.desk.widget.imageview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

/**
 * 圆形头像控件
 */

public class HeadImageView extends ShapedImageView {


    /**
     * Half of ascent plus descent, which is negative because ascent is negative. Subtracting it
     * from the view's vertical center puts the text's middle on that center. It is computed once,
     * the first time getTextPaint runs.
     */
    private float textBaseline = 0;

    private String text;

    private int bgColor;

    /**
     * loadImage sets this to false for an empty path. onDraw then clears any bitmap it finds and
     * draws the circle fallback instead.
     */
    private boolean needLoadImg = true;

    private Paint bgPaint;

    private TextPaint textPaint;

    public HeadImageView(Context context) {
        super(context);
    }

    public HeadImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Paint getBgPaint(){
        if (bgPaint == null) {
            bgPaint = new Paint();
            bgPaint.setAntiAlias(true);
        }
        // The color is reapplied on every call, so a later setBgColor takes effect on the next
        // draw without rebuilding the paint.
        bgPaint.setColor(bgColor);
        return bgPaint;
    }

    private TextPaint getTextPaint() {
        if (textPaint == null) {
            textPaint = new TextPaint();
            textPaint.setAntiAlias(true);
            textPaint.setColor(Color.WHITE);
            // Text size is fixed at the first draw to half the view height, for example 60px for a
            // 120px view. Later size changes do not update it.
            textPaint.setTextSize(getHeight() / 2);
            textPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetrics fm = textPaint.getFontMetrics();
            // Example: with an ascent of -45 and a descent of 12, the offset is -16.5, so text is
            // drawn at height/2 + 16.5.
            textBaseline = (fm.ascent + fm.descent) / 2;
        }
        return textPaint;
    }

    public void loadImage(String path, final int defaultRes) {
        // Cancels any pending Glide load for this view, so a late result for an older path cannot
        // replace the new image.
        ImageLoader.clearRequest(this);
        setImageResource(defaultRes);
        if (TextUtils.isEmpty(path)) {
            setNeedLoadImg(false);
            return;
        }
        setNeedLoadImg(true);
        ImageLoader.loadImage(path, this, defaultRes);
    }

    /** 清除图片 **/
    public void clearImage() {
        setImageBitmap(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!needLoadImg && getBitmap() != null) {
            // setImageBitmap(null) makes the view redraw, and that later pass takes the circle
            // branch, so nothing is painted in this pass.
            clearImage();
            return;
        }
        if (getBitmap() == null) {
            // Width serves as both the center and the radius, so the circle fits only in a view
            // about as tall as it is wide.
            float radius = getWidth()/2;
            canvas.drawCircle(radius, radius, radius, getBgPaint());
            if (!TextUtils.isEmpty(text)) {
                TextPaint paint = getTextPaint();
                // x is the horizontal center because the paint uses Align.CENTER.
                canvas.drawText(text, getWidth()/2, getHeight()/2 - textBaseline, paint);
            }
        } else {
            super.onDraw(canvas);
        }
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public void setNeedLoadImg(boolean needLoadImg) {
        this.needLoadImg = needLoadImg;
    }


    public void setText(String text) {
        this.text = text;
    }
}
