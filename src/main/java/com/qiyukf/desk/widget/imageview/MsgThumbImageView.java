/*
 * Image view for message thumbnails that can clip its picture to the shape of a mask drawable.
 * With a mask set, onDraw paints the mask into an offscreen layer. It then draws the image into a
 * second layer that is composited with SRC_IN, so only pixels over the mask's opaque areas remain.
 * Each public setter picks the mask first, then supplies the image by decoding a path, loading
 * through Glide or using a drawable resource. setThumbnail and setResourceImage also resize the
 * view through its layout params.
 */
package com.qiyukf.desk.widget.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatImageView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.target.SimpleTarget;

import image.BitmapDecoder;

/**
 * 类描述：消息内容中的图片使用此控件
 */
public class MsgThumbImageView extends AppCompatImageView {

    /**
     * Shared by every instance; the static block configures it for SRC_IN compositing.
     */
    private static final Paint blendPaint = new Paint();

    private Drawable blendDrawable;

    public MsgThumbImageView(Context context) {
        super(context);
    }

    public MsgThumbImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MsgThumbImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean isOpaque() {
        // Returns false because areas outside the mask are transparent, so whatever lies behind
        // the view must still be drawn.
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (blendDrawable != null) {
            int w = getWidth();
            int h = getHeight();
            // The outer layer isolates the mask and the image from what is already on the canvas,
            // so SRC_IN compares against the mask alone.
            canvas.saveLayer(0, 0, w, h, null, Canvas.ALL_SAVE_FLAG);
            if (blendDrawable != null) {
                blendDrawable.setBounds(0, 0, w, h);
                blendDrawable.draw(canvas);
            }
            // 图片以 SRC_IN 绘制在遮罩图层上
            canvas.saveLayer(0, 0, w, h, blendPaint, Canvas.ALL_SAVE_FLAG);
            // The parent draws the image into the inner layer, which is blended with blendPaint
            // when it is restored.
            super.onDraw(canvas);
            // Two restores match the two saveLayer calls: the first merges the image onto the
            // mask, the second merges the result onto the canvas.
            canvas.restore();
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
    }

    static {
        blendPaint.setAntiAlias(true);
        blendPaint.setFilterBitmap(true);
        blendPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    private void applySize(int width, int height) {
        // Requires existing layout params, for example from a parent; otherwise getLayoutParams
        // returns null and the next line throws.
        ViewGroup.LayoutParams params = getLayoutParams();
        params.width = width;
        params.height = height;
        setLayoutParams(params);
    }

    private void setBlendDrawable(int blend) {
        // A resource id of 0 means no mask, and onDraw then draws normally.
        blendDrawable = blend != 0 ? ContextCompat.getDrawable(getContext(), blend) : null;
    }

    public void setThumbnail(String content, int maxWidth, int maxHeight, int blend) {
        applySize(maxWidth, maxHeight);
        setBlendDrawable(blend);
        // The view is sized to the maximum box before the bitmap for it is set.
        setImageBitmap(BitmapDecoder.decodeBitmap(content, maxWidth, maxHeight));
    }

    public void loadThumbnail(String content, int maxWidth, int maxHeight, int blend, boolean isDecrypted) {
        // Unlike setThumbnail, this does not change the view's layout size.
        setBlendDrawable(blend);
        String uri = content;
        if (isDecrypted) {
            uri = "file://" + content;
        }
        // Loads through the application context into a target sized maxWidth x maxHeight, then
        // sets the bitmap when it arrives.
        Glide.with(getContext().getApplicationContext()).asBitmap().load(uri).into(new SimpleTarget<Bitmap>(maxWidth, maxHeight) {
            @Override
            public void onResourceReady(Bitmap b, Transition<? super Bitmap> transition) {
                setImageBitmap(b);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
            }
        });
    }

    public void setResourceImage(int resId, int maxWidth, int maxHeight, int blend) {
        applySize(maxWidth, maxHeight);
        setBlendDrawable(blend);
        setImageDrawable(ContextCompat.getDrawable(getContext(), resId));
    }
}
