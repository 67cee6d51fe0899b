/*
 * Paints a view background from a solid color, a bitmap fetched by URL, a linear gradient and the
 * stroke of a shape drawable, optionally masked by a clip drawable. The constructor stores the
 * style and copies the shape's stroke. loadBitmap fetches the image and installs the bitmap and
 * its shader on the main thread. bindToView copies a clip drawable and makes this the view's
 * background. draw then paints directly, or composites the background into the mask through two
 * layers. Alpha and color filters go to the layer paint once a clip drawable exists, and to the
 * paint and child drawables before that; release stops the image from drawing and drops callbacks.
 */
package com.qiyukf.desk.ui.a2ui;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.qiyukf.desk.widget.imageview.ImageLoader;

import app.thread.HandlerFactory;

import com.qiyukf.logmodule.Logger;

import java.lang.ref.WeakReference;

/**
 * Acts as callback for its child drawables so their invalidation and scheduling requests are
 * passed to this drawable's own host.
 */
final class A2uiBackgroundDrawable extends Drawable implements Drawable.Callback {

    @Nullable
    private final Drawable bgd;
    @NonNull
    private final BackgroundStyle bgStyle;
    private final float dpiRate;
    @Nullable
    private final float[] radii;
    private final float borderSize;
    /**
     * True when a color is given or no image URL is set, so an image-less style counts as colored
     * even when color falls back to 0.
     */
    private final boolean colorExist;
    private final int color;

    @Nullable
    private final GradientDrawable borderDrawable;
    @Nullable
    private Bitmap bitmap;
    @Nullable
    private BitmapShader bitmapShader;
    @Nullable
    private LinearGradient gradient;
    @NonNull
    private final Paint bgPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    @NonNull
    private final Path bgPath = new Path();
    @NonNull
    private final Matrix matrix = new Matrix();

    @Nullable
    private Drawable cd;
    @Nullable
    private Paint lp;
    @Nullable
    private Paint mp;
    @Nullable
    private Paint ap;

    /**
     * Last value from setAlpha, 0 to 255; drawBackground uses it only when there is no clip
     * drawable, otherwise lp applies it to the whole layer.
     */
    private int alpha = 255;

    @Nullable
    private WeakReference<View> hostView;
    /**
     * Set only by release; it disables image drawing and makes a pending bitmap bind do nothing.
     */
    private boolean released;

    A2uiBackgroundDrawable(@Nullable Drawable bgd, @NonNull BackgroundStyle bgStyle, float dpiRate, @Nullable float[] radii,
                                  float borderSize, @Nullable Integer bgColor) {
        this.bgd = bgd;
        this.bgStyle = bgStyle;
        this.dpiRate = dpiRate;
        this.radii = radii;
        this.borderSize = borderSize;
        // Example: bgColor null with an image URL gives colorExist false and color 0, so only the
        // image, gradient and border can show.
        this.colorExist = bgColor != null || bgStyle.imageUrl == null;
        this.color = bgColor != null ? bgColor : 0;

        // A transparent copy of the shape drawable keeps only its stroke, drawn on top as the border
        GradientDrawable borderDrawable = null;
        if (bgd instanceof GradientDrawable) {
            Drawable.ConstantState state = bgd.getConstantState();
            if (state != null) {
                // mutate keeps the transparent fill and new radii off bgd, which otherwise shares
                // the same constant state.
                GradientDrawable drawable = (GradientDrawable) state.newDrawable().mutate();
                drawable.setColor(Color.TRANSPARENT);
                if (radii != null) {
                    drawable.setCornerRadii(radii);
                }
                drawable.setCallback(this);
                borderDrawable = drawable;
            }
        }
        this.borderDrawable = borderDrawable;
        if (bgd != null) {
            bgd.setCallback(this);
        }
    }

    private void drawBackground(Canvas canvas, int alpha) {
        boolean isCanDrawImage = isCanDrawImage();
        // With no image, color or clip drawable, bgd is drawn as is, unclipped; the rest runs only
        // to add a gradient. On every other path bgd itself is not drawn, and only its stroke copy
        // is.
        if (!isCanDrawImage && !colorExist && cd == null) {
            if (bgd != null) {
                bgd.draw(canvas);
            }
            if (bgStyle.gradient == null) {
                return;
            }
        }

        Rect bounds = getBounds();
        if (bounds.isEmpty()) {
            return;
        }

        RectF rect = new RectF(bounds);
        // Image and gradient are laid out in this inset rect but painted over the full bounds
        // under the clip; bounds 100x50 with borderSize 2 give a 96x46 rect at (2,2).
        rect.inset(borderSize, borderSize);
        int save = canvas.save();
        bgPath.reset();
        // Under a clip drawable the mask gives the shape, so a plain rect is enough.
        if (cd != null || radii == null) {
            bgPath.addRect(new RectF(bounds), Path.Direction.CW);
        } else {
            bgPath.addRoundRect(new RectF(bounds), radii, Path.Direction.CW);
        }
        canvas.clipPath(bgPath);

        bgPaint.setShader(null);
        bgPaint.setColor(color);
        // Scales the color's own alpha by the drawable alpha: color alpha 128 with alpha 128 gives
        // round(128*128/255) = 64.
        bgPaint.setAlpha(Math.round(Color.alpha(color) * alpha / 255f));
        canvas.drawRect(bounds, bgPaint);

        if (isCanDrawImage && !rect.isEmpty()) {
            int imageSave = canvas.save();
            // size[0..1] is the image size, size[2..3] its offset inside the inset rect
            float[] size = bgStyle.computeImageRect(
                    rect.width(),
                    rect.height(),
                    bitmap.getWidth() * dpiRate,
                    bitmap.getHeight() * dpiRate,
                    dpiRate
            );
            float width = size[0];
            float height = size[1];
            float left = size[2] + rect.left;
            float top = size[3] + rect.top;
            // Skips the image when computeImageRect yields a zero, negative, NaN or infinite size
            // or position, which would give an unusable shader matrix.
            if (width > 0 && height > 0
                    && isFinite(width) && isFinite(height)
                    && isFinite(left) && isFinite(top)
                    && isFinite(left + width) && isFinite(top + height)) {

                // On an axis without repeat the shader is CLAMP, so its edge pixels would stretch;
                // clipping to the image's extent on that axis stops that.
                if (!bgStyle.repeatX) {
                    canvas.clipRect(left, bounds.top, left + width, bounds.bottom);
                }
                if (!bgStyle.repeatY) {
                    canvas.clipRect(bounds.left, top, bounds.right, top + height);
                }

                // Scales bitmap pixels to the target size, then moves them to the offset; a width
                // of 100 for a 50-pixel-wide bitmap gives an x scale of 2.
                matrix.setScale(
                        width / bitmap.getWidth(),
                        height / bitmap.getHeight()
                );
                matrix.postTranslate(left, top);
                bitmapShader.setLocalMatrix(matrix);

                bgPaint.setColor(Color.WHITE);
                bgPaint.setAlpha(alpha);
                bgPaint.setShader(bitmapShader);
                canvas.drawRect(bounds, bgPaint);

                bgPaint.setShader(null);
            }
            canvas.restoreToCount(imageSave);
        }

        if (bgStyle.gradient != null && !rect.isEmpty()) {
            // The gradient is built once for the current size and reused until onBoundsChange or
            // release clears it; its points are relative to the inset rect.
            if (gradient == null) {
                float[] p = bgStyle.gradient.computePoints(rect.width(), rect.height());
                gradient = new LinearGradient(rect.left + p[0], rect.top + p[1], rect.left + p[2], rect.top + p[3],
                        bgStyle.gradient.colors, bgStyle.gradient.positions, Shader.TileMode.CLAMP
                );
            }
            bgPaint.setColor(Color.WHITE);
            bgPaint.setAlpha(alpha);
            bgPaint.setShader(gradient);
            canvas.drawRect(bounds, bgPaint);

            bgPaint.setShader(null);
        }

        // Restoring before the border is drawn keeps the stroke outside the background clip path.
        canvas.restoreToCount(save);

        if (borderDrawable != null) {
            borderDrawable.draw(canvas);
        }
    }

    private static boolean isFinite(float f) {
        return !Float.isNaN(f) && !Float.isInfinite(f);
    }

    private boolean isCanDrawImage() {
        return !released && bitmap != null && !bitmap.isRecycled() && bitmapShader != null;
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Without a clip drawable the background is painted straight onto the canvas with the
        // current alpha.
        if (cd == null) {
            drawBackground(canvas, alpha);
            return;
        }

        Rect bounds = getBounds();
        if (bounds.isEmpty() || released) {
            return;
        }

        // The clip drawable acts as a mask; the background is composited into it with SRC_IN
        int all = canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, lp);
        cd.draw(canvas);
        int mask =
                canvas.saveLayer(bounds.left, bounds.top, bounds.right, bounds.bottom, mp);
        // With neither color nor image, the masked area is filled with the color given to
        // bindToView; otherwise only a gradient or border would show inside the mask.
        if (!colorExist && !isCanDrawImage()) {
            canvas.drawRect(bounds, ap);
        }
        drawBackground(canvas, 0xFF);
        canvas.restoreToCount(mask);
        canvas.restoreToCount(all);
    }

    /**
     * The first call copies cd and moves the current color filter and alpha handling onto the
     * layer paint, resetting those on bgPaint and the children so neither is applied twice. Later
     * calls only update the fill color and host view.
     */
    void bindToView(@NonNull View view, @NonNull Drawable cd, int color) {
        if (this.cd == null) {
            this.cd = cd.getConstantState().newDrawable(view.getResources()).mutate();
            this.cd.clearColorFilter();
            this.cd.setAlpha(0xFF);
            this.cd.setCallback(this);
            lp = new Paint();
            lp.setAlpha(alpha);
            lp.setColorFilter(bgPaint.getColorFilter());

            mp = new Paint(Paint.ANTI_ALIAS_FLAG);
            mp.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
            ap = new Paint();

            bgPaint.setColorFilter(null);
            if (bgd != null) {
                bgd.setAlpha(0xFF);
                bgd.clearColorFilter();
            }
            if (borderDrawable != null) {
                borderDrawable.setAlpha(0xFF);
                borderDrawable.clearColorFilter();
            }
        }
        ap.setColor(color);

        hostView = new WeakReference<>(view);
        view.setBackground(this);

        // Bounds are copied now because onBoundsChange only passes on later changes.
        this.cd.setBounds(getBounds());

        invalidateSelf();
    }

    @Override
    public int getIntrinsicHeight() {
        // Size, outline and padding come from the clip drawable when bound, then from bgd, then
        // from defaults.
        return cd != null ? cd.getIntrinsicHeight() : (bgd == null ? -1 : bgd.getIntrinsicHeight());
    }

    @Override
    public int getIntrinsicWidth() {
        return cd != null ? cd.getIntrinsicWidth() : (bgd == null ? -1 : bgd.getIntrinsicWidth());
    }

    @Override
    public int getMinimumHeight() {
        return cd != null ? cd.getMinimumHeight() : (bgd == null ? 0 : bgd.getMinimumHeight());
    }

    @Override
    public int getMinimumWidth() {
        return cd != null ? cd.getMinimumWidth() : (bgd == null ? 0 : bgd.getMinimumWidth());
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void getOutline(@NonNull Outline outline) {
        if (cd != null) {
            cd.getOutline(outline);
            return;
        }
        if (bgd != null) {
            bgd.getOutline(outline);
            return;
        }
        super.getOutline(outline);
    }

    @Override
    public boolean getPadding(@NonNull Rect padding) {
        if (cd != null) {
            return cd.getPadding(padding);
        }
        if (bgd != null) {
            return bgd.getPadding(padding);
        }
        padding.setEmpty();
        return false;
    }

    @Override
    public void invalidateDrawable(@NonNull Drawable who) {
        invalidateSelf();
    }

    @Override
    public boolean isStateful() {
        return (cd != null && cd.isStateful())
                || (bgd != null && bgd.isStateful());
    }

    /**
     * Reattaches the bgd callback, which release clears, and returns when there is no image URL.
     * Weak references keep a pending load from holding the drawable or view alive.
     */
    void loadBitmap(@NonNull View view) {
        if (bgd != null) {
            bgd.setCallback(this);
        }
        if (bgStyle.imageUrl == null) {
            return;
        }

        hostView = new WeakReference<>(view);
        final WeakReference<A2uiBackgroundDrawable> selfRef = new WeakReference<>(this);
        try {
            ImageLoader.fetchBitmap(bgStyle.imageUrl, new ImageLoader.LoadCallback() {
                @Override
                public void onSuccess(@Nullable final Bitmap bitmap) {
                    Runnable bindTask = new Runnable() {
                        @Override
                        public void run() {
                            A2uiBackgroundDrawable drawable = selfRef.get();
                            // The bind is dropped if the drawable was released or collected, the
                            // view is gone or now shows another background, or the bitmap is
                            // missing or recycled.
                            View hostView = drawable != null && drawable.hostView != null ? drawable.hostView.get() : null;
                            // Skip if released or the view no longer shows this background
                            if (drawable == null
                                    || drawable.released
                                    || hostView == null
                                    || hostView.getBackground() != drawable
                                    || bitmap == null
                                    || bitmap.isRecycled()) {
                                return;
                            }

                            drawable.bitmap = bitmap;
                            // Each axis tiles with REPEAT when it repeats and CLAMP otherwise;
                            // drawBackground clips the CLAMP axes.
                            drawable.bitmapShader = new BitmapShader(
                                    bitmap,
                                    drawable.bgStyle.repeatX ? Shader.TileMode.REPEAT : Shader.TileMode.CLAMP,
                                    drawable.bgStyle.repeatY ? Shader.TileMode.REPEAT : Shader.TileMode.CLAMP
                            );
                            drawable.invalidateSelf();
                        }
                    };
                    // The load callback may arrive on any thread; fields are only set on the main
                    // thread, directly or through a posted task.
                    if (Looper.myLooper() == Looper.getMainLooper()) {
                        bindTask.run();
                    } else {
                        HandlerFactory.getMainHandler().post(bindTask);
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                }
            });
        } catch (RuntimeException t) {
            // An exception thrown while starting the fetch is logged; a failed load is ignored,
            // leaving color, gradient and border in place.
            Logger.log("A2uiBackground", "background image load failed", t);
        }
    }

    void release() {
        // After this the image is never drawn again and a pending bind returns early; the clip
        // drawable path draws nothing.
        released = true;
        hostView = null;
        bitmap = null;
        bitmapShader = null;
        gradient = null;
        bgPaint.setShader(null);
        if (bgd != null) {
            bgd.setCallback(null);
        }
        if (borderDrawable != null) {
            borderDrawable.setCallback(null);
        }
        if (cd != null) {
            cd.setCallback(null);
        }
    }

    @Override
    protected void onBoundsChange(@NonNull Rect bounds) {
        // The gradient depends on the size, so it is rebuilt at the next draw.
        gradient = null;
        if (cd != null) {
            cd.setBounds(bounds);
        }
        if (bgd != null) {
            bgd.setBounds(bounds);
        }
        if (borderDrawable != null) {
            borderDrawable.setBounds(bounds);
        }
    }

    @Override
    protected boolean onStateChange(@NonNull int[] state) {
        // Each child receives the state; the result is true if any of them changed.
        boolean changed = bgd != null && bgd.setState(state);
        if (borderDrawable != null) {
            changed |= borderDrawable.setState(state);
        }
        if (cd != null) {
            changed |= cd.setState(state);
        }
        return changed;
    }

    @Override
    public void scheduleDrawable(@NonNull Drawable who, @NonNull Runnable what, long when) {
        scheduleSelf(what, when);
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        // Once a clip drawable is bound, alpha is applied once through the layer paint; before
        // that it goes to the children, and drawBackground uses the stored value.
        if (lp != null) {
            lp.setAlpha(alpha);
        } else {
            if (bgd != null) {
                bgd.setAlpha(alpha);
            }
            if (borderDrawable != null) {
                borderDrawable.setAlpha(alpha);
            }
        }
        invalidateSelf();
    }

    @Override
    public void setColorFilter(@Nullable ColorFilter colorFilter) {
        // Mirrors setAlpha: after binding the filter sits on the layer paint only, otherwise on
        // bgPaint and each child.
        if (lp != null) {
            lp.setColorFilter(colorFilter);
        } else {
            bgPaint.setColorFilter(colorFilter);
            if (bgd != null) {
                bgd.setColorFilter(colorFilter);
            }
            if (borderDrawable != null) {
                borderDrawable.setColorFilter(colorFilter);
            }
        }
        invalidateSelf();
    }

    @Override
    public void unscheduleDrawable(@NonNull Drawable who, @NonNull Runnable what) {
        unscheduleSelf(what);
    }
}
