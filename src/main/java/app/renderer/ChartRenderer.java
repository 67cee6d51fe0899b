package app.renderer;

import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.animation.FloatAnimator;
import gesture.GestureCallback;

/**
 * Draws one chart inside its bounds on a host view (ChartView). The data list is kept as given,
 * so a caller may refill it and call {@link #setAnimationEnabled(boolean)} to redraw. With
 * animation on, the plot is revealed from left to right (getVisibleFraction goes from 0 to 1).
 */
public abstract class ChartRenderer<D extends ChartData, C extends RendererConfig> {

    protected List<D> series = new ArrayList<>();
    protected C style;
    protected View view;
    protected GestureCallback gestureCallback;

    private final RectF bounds = new RectF();
    private boolean gestureEnabled;
    private boolean scaleEnabled;
    private boolean scrolling;
    private boolean animationEnabled = true;
    private float visibleFraction = 1f;
    private FloatAnimator revealAnimator;

    protected void configure(boolean gestureEnabled, boolean scaleEnabled) {
        this.gestureEnabled = gestureEnabled;
        this.scaleEnabled = scaleEnabled;
    }

    protected abstract void prepare();

    protected abstract void draw(Canvas canvas);

    public void setData(List<D> data) {
        this.series = data;
    }

    public void setStyle(C style) {
        this.style = style;
    }

    public void setBounds(RectF bounds) {
        this.bounds.set(bounds);
    }

    public RectF getBounds() {
        return bounds;
    }

    public boolean isGestureEnabled() {
        return gestureEnabled;
    }

    public boolean isScaleEnabled() {
        return scaleEnabled;
    }

    public GestureCallback getGestureCallback() {
        return gestureCallback;
    }

    public boolean hasData() {
        return series != null && !series.isEmpty();
    }

    public float getWidth() {
        return bounds.width();
    }

    public float getHeight() {
        return bounds.height();
    }

    protected float getVisibleFraction() {
        return visibleFraction;
    }

    protected boolean isScrolling() {
        return scrolling;
    }

    protected void onScrollEnd() {
    }

    /**
     * Called by the host view while a touch moves (true) and once it ends (false).
     */
    public void setScrolling(boolean scrolling) {
        if (!scrolling && this.scrolling) {
            onScrollEnd();
        }
        this.scrolling = scrolling;
    }

    /**
     * Attaches the renderer to its host and lays it out.
     */
    public void attach(View view) {
        this.view = view;
        refresh();
    }

    /**
     * Lays the (refilled) data out again and redraws it, revealed by an animation when enabled.
     */
    public void setAnimationEnabled(boolean animationEnabled) {
        this.animationEnabled = animationEnabled;
        refresh();
    }

    public void refresh() {
        if (view == null) return;
        prepare();
        if (revealAnimator != null && revealAnimator.isRunning()) {
            revealAnimator.cancel();
        }
        if (animationEnabled && hasData()) {
            visibleFraction = 0f;
            revealAnimator = new FloatAnimator().setDuration(600);
            revealAnimator.addUpdateListener(new FloatAnimator.UpdateListener() {
                @Override
                public void onUpdate(FloatAnimator animator, float value) {
                    visibleFraction = value;
                    invalidateView();
                }
            });
            revealAnimator.start();
        } else {
            visibleFraction = 1f;
        }
        invalidateView();
    }

    protected void invalidateView() {
        if (view != null) {
            view.invalidate();
        }
    }

    public void drawOn(Canvas canvas) {
        canvas.save();
        canvas.translate(bounds.left, bounds.top);
        draw(canvas);
        canvas.restore();
    }
}
