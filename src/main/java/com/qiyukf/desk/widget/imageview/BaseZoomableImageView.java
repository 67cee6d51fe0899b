package com.qiyukf.desk.widget.imageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.viewpager.widget.ViewPager;

/**
 * Shows one picture fitted to the view. A double tap zooms in or back; a zoomed picture can be
 * dragged, and the pager around it only takes the swipe while the picture is not zoomed. The
 * gesture listener hears a downward fling (onStart), a confirmed single tap (onStop) and a long
 * press (onRelease).
 */
public class BaseZoomableImageView extends AppCompatImageView {

    private static final float DOUBLE_TAP_SCALE = 2.5f;
    private static final float MAX_SCALE = 5f;

    protected final Matrix baseMatrix = new Matrix();
    protected final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();

    private Bitmap bitmap;
    private ImageTarget gestureListener;
    private ViewPager viewPager;
    private final GestureDetector gestureDetector;

    public BaseZoomableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onStop();
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (gestureListener != null) {
                    gestureListener.onRelease();
                }
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (getScale() > 1f) {
                    zoomMatrix.reset();
                } else {
                    zoomMatrix.postScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
                }
                applyMatrix();
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (getScale() > 1f) {
                    zoomMatrix.postTranslate(-dx, -dy);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float vx, float vy) {
                if (getScale() <= 1f && e1 != null && e2.getY() - e1.getY() > 0
                        && Math.abs(vy) > Math.abs(vx) && gestureListener != null) {
                    gestureListener.onStart();
                }
                return true;
            }
        });
    }

    public void setImageGestureListener(ImageTarget listener) {
        this.gestureListener = listener;
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        resetMatrix();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    public Bitmap getImageBitmap() {
        return bitmap;
    }

    public void clear() {
        setImageBitmap(null);
    }

    /**
     * Drops the picture when the page is destroyed.
     */
    public void recycle() {
        clear();
    }

    /**
     * How much the picture is zoomed beyond its fitted size.
     */
    public float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    private void resetMatrix() {
        if (drawMatrix == null) {
            // Called from the superclass constructor before the fields are set.
            return;
        }
        zoomMatrix.reset();
        baseMatrix.reset();
        Drawable drawable = getDrawable();
        if (drawable != null && getWidth() > 0 && getHeight() > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    protected void zoomBy(float factor, float focusX, float focusY) {
        float scale = getScale();
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        zoomMatrix.postScale(target / scale, target / scale, focusX, focusY);
        if (target == 1f) {
            zoomMatrix.reset();
        }
        applyMatrix();
    }

    protected void applyMatrix() {
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        ViewParent parent = viewPager != null ? viewPager : getParent();
        if (parent != null) {
            // A zoomed picture keeps the drag; a fitted one lets the pager swipe.
            parent.requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
