/*
 * Draws a horizontally scrollable and zoomable chart of ChartSeries points, with a Y value axis, a
 * dashed five-line grid and X title labels, and leaves the plotted marks and tips to subclasses
 * through computeLayout, drawChart and drawTips. prepare must run before draw. It builds the
 * paints and font metrics, then the value step, grid step, left offset and point spacing that
 * every later measure reads. Gestures from the GestureCallback move scrollX and scale, clamp them
 * so the content stays inside the plot, and ask for a redraw. Each draw picks the X labels that
 * fit, then paints labels, grid, tips and finally the chart, translated by leftOffset and scrollX.
 */
package app.chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PorterDuff;
import android.text.TextPaint;
import android.view.ViewGroup;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

import app.animation.FloatAnimator;
import gesture.GestureCallback;
import app.renderer.ChartRenderer;
import util2.ScreenUtil;

public abstract class AbstractChartView<C extends ChartStyle> extends ChartRenderer<ChartSeries, C> {

    /**
     * Gap in pixels between the Y labels and the axis, also part of each X label slot, computed
     * once from 5dp.
     */
    private static final int padding = ScreenUtil.dpToPx(5);
    private Paint axisPaint = new Paint();
    private Paint gridPaint = new Paint();

    protected TextPaint textPaint = new TextPaint();

    private Path path = new Path();

    /**
     * Series indices that get an X label in the current frame; computeLabelIndices rebuilds the
     * list on every draw.
     */
    private List<Integer> labelIndices = new ArrayList<>();
    /**
     * Read by getFontHeight and getFontDescent, and stays null until initPaints runs in prepare.
     */
    private Paint.FontMetrics fontMetrics;

    protected int startIndex, endIndex;

    /**
     * Value difference between neighbouring grid lines; the Y axis shows six labels, from 0 to 5 ×
     * valueStep.
     */
    private int valueStep;
    /**
     * Pixel height between neighbouring grid lines.
     */
    private float gridStep;
    /**
     * Point spacing in pixels at the base scale.
     */
    private float spacing; // 间隔
    /**
     * Widest X title in pixels, used to size a label slot.
     */
    private float itemWidth;

    /**
     * Content offset kept between plotWidth − contentWidth and 0, so 0 puts the first point at the
     * plot's left edge.
     */
    protected float scrollX;
    protected float leftOffset;

    private FloatAnimator scrollAnimator;
    private FloatAnimator zoomAnimator;

    private Scroller scroller;

    /**
     * Current zoom; getPointSpacing multiplies spacing by scale / baseScale, and zoomBy keeps
     * scale between baseScale and three times baseScale.
     */
    private float scale;
    private float baseScale;
    /**
     * Zoom anchor in plot coordinates: the x that stays fixed on screen while applyScale changes
     * scale.
     */
    private float dragStart;

    private ViewGroup parentView;

    public AbstractChartView() {
        initGestureListener();
        configure(true, true);
    }

    protected abstract void computeLayout();

    /**
     * 计算间隔值
     */
    private int computeValueStep() {
        // Largest entry value across all series; getMaxValue floors at 0, so negative data leaves
        // this at 0.
        double maxValue = 0;
        for (ChartSeries item : series) {
            maxValue = Math.max(maxValue, item.getMaxValue());
        }

        // Splits the maximum into five steps and rounds any step above 5 up to a multiple of 5. A
        // maximum of 137 gives ceil(27.4) = 28, then ceil(5.6) × 5 = 30, so the axis tops out at
        // 150. A zero maximum gives a step of 1, which keeps getPixelsPerValue finite.
        int step = (int) Math.ceil(maxValue / 5);
        if (step == 0) step = 1;

        if (step > 5) {
            return (int) Math.ceil(step / 5.0) * 5;
        }
        return step;
    }

    private int computeVisibleCount() {
        // A slot is a title width, plus half a title width, plus padding. With itemWidth 40 and
        // padding 10 a slot is 70 px, so a 600 px plot fits 8 points, capped at the series count.
        float totalOffset = padding + itemWidth / 2f;
        return Math.min((int) (getPlotWidth() / (itemWidth + totalOffset)), series.size());
    }

    private void computeLabelIndices() {
        // These locals shadow the startIndex and endIndex fields, which this method leaves
        // unchanged; endIndex stays the last index when every remaining point fits.
        int startIndex = 0;
        int endIndex = series.size() - 1;

        // 起始索引
        for (int i = 0; i < series.size(); i++) {
            // First point whose scrolled x is at or right of the plot's left edge.
            if (scrollX + i * getPointSpacing() >= 0) {
                startIndex = i;
                break;
            }
        }

        // 结束索引
        for (int i = startIndex; i < series.size(); i++) {
            // Stops at the first point whose next neighbour would lie past the plot width; the two
            // sides are compared as truncated ints, so a fraction of a pixel over does not count.
            if ((int) (scrollX + getPointSpacing() * (i + 1)) > (int) getPlotWidth()) {
                endIndex = i;
                break;
            }
        }

        // Label stride, the number of points one title slot covers, rounded up. With 21 points, 70
        // px slots and 2000 px of content, ceil(1470 / 2000) = 1 and every point is labelled. With
        // one series the content width is 0, the stride becomes Integer.MAX_VALUE and only index 0
        // is labelled.
        int visibleCount = (int) Math.ceil(series.size() * (itemWidth + (itemWidth / 2f + padding)) / getContentWidth());

        labelIndices.clear();
        int i = startIndex;
        while (i <= endIndex) {
            labelIndices.add(i);
            i += visibleCount;
        }
    }

    private float computeMaxTitleWidth() {
        // An empty list yields -1.
        float maxValue = -1;
        for (ChartSeries item : series) {
            maxValue = Math.max(maxValue, textPaint.measureText(item.getTitle()));
        }
        return maxValue;
    }

    private void animateZoom(float x) {
        // Any running zoom is cancelled first, so two animators never drive scale at once.
        if (zoomAnimator != null && zoomAnimator.isRunning()) {
            zoomAnimator.cancel();
        }

        this.dragStart = x;

        // Toggles the zoom: from the base scale it zooms to twice the base, and from any other
        // scale it returns to the base.
        float targetScale = scale == baseScale ? baseScale * 2 : baseScale;

        zoomAnimator = new FloatAnimator(scale, targetScale);
        zoomAnimator.setDuration(300);
        zoomAnimator.addUpdateListener(new FloatAnimator.UpdateListener() {
            @Override
            public void onUpdate(FloatAnimator animator, float value) {
                // Every frame goes through applyScale, so the point at dragStart stays fixed and
                // scrollX is clamped.
                applyScale(value);
            }
        });
        zoomAnimator.start();
    }

    private void drawGrid(Canvas canvas) {
        path.reset();
        // One solid path: the Y axis runs from the top grid line down to the baseline, then the X
        // axis runs along the baseline to the right edge.
        path.moveTo(leftOffset, getBaselineY() - gridStep * 5);
        path.lineTo(leftOffset, getBaselineY());
        path.lineTo(getWidth(), getBaselineY());
        canvas.drawPath(path, axisPaint);

        path.reset();
        // Five dashed lines at 1 to 5 grid steps above the baseline; the baseline itself is the
        // solid axis.
        for (int i = 1; i <= 5; i += 1) {
            path.moveTo(leftOffset, getBaselineY() - i * gridStep);
            path.lineTo(getWidth(), getBaselineY() - i * gridStep);
        }
        canvas.drawPath(path, gridPaint);
    }

    private void drawLabels(Canvas canvas) {
        // 绘制Y轴坐标
        textPaint.setColor(style.getTextColor());
        textPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= 5; i += 1) {
            // Right-aligned just left of the axis and centred on its grid line. Adding half the
            // font height and subtracting the descent sets the text baseline at line − (ascent +
            // descent) / 2, which centres the glyph box.
            canvas.drawText(String.valueOf(valueStep * i), leftOffset - padding, getBaselineY() - gridStep * i + getFontHeight() / 2 - getFontDescent(), textPaint);
        }

        // 绘制X坐标
        canvas.save();
        canvas.translate(leftOffset, 0);
        // The clip is applied before scrollX, so labels scrolled left of the axis are hidden; its
        // width is the plot width times getVisibleFraction().
        canvas.clipRect(0, 0, getPlotWidth() * getVisibleFraction(), getHeight());
        canvas.translate(scrollX, 0);

        textPaint.setTextAlign(Paint.Align.CENTER);

        for (int j = 0; j < labelIndices.size(); j++) {
            int i = labelIndices.get(j);

            String title = series.get(i).getTitle();
            float width = textPaint.measureText(title);
            float x = i * getPointSpacing();

            // The first label is pulled inward when centring it on its point would spill past the
            // plot's left edge, and the last when it would pass plotWidth − padding. x is in
            // scrolled coordinates, hence the −scrollX terms.
            if (i == 0 && (x + scrollX - width / 2f) < 0) {
                x = -scrollX + width / 2f;
            } else if (i == series.size() - 1 && (x + scrollX + width / 2f) > getPlotWidth() - padding) {
                x = getPlotWidth() - padding - scrollX - width / 2f;
            }

            // Places the label in the row that getTitleOffset reserves below the chart baseline,
            // lifted by the descent.
            canvas.drawText(title, x, getBaselineY() + getTitleOffset() - getFontDescent(), textPaint);
        }

        canvas.restore();
    }

    private boolean startFling(float velocityX) {
        scroller = new Scroller(view.getContext());
        // The fling bounds match setScrollOffset: minimum x is plotWidth − contentWidth, maximum
        // is 0, and y is fixed at 0.
        scroller.fling((int) scrollX, 0, (int) velocityX, 0, (int) (getPlotWidth() - getContentWidth()), 0, 0, 0);

        // This animator only paces frames for the scroller's duration; its value is ignored and
        // each frame reads the scroller's position.
        scrollAnimator = new FloatAnimator()
                .setDuration(scroller.getDuration());

        scrollAnimator.addUpdateListener(new FloatAnimator.UpdateListener() {
            @Override
            public void onUpdate(FloatAnimator animator, float value) {
                // Skips frames that arrive after the fling has finished and cleared the scroller.
                if (scroller == null) return;

                if (scroller.computeScrollOffset()) {
                    // setScrollOffset clamps the position again and redraws only when the offset
                    // changed.
                    setScrollOffset(scroller.getCurrX());
                } else {
                    scroller = null;
                    scrollAnimator = null;
                }
            }
        });
        scrollAnimator.start();
        return true;
    }

    protected float getTitleOffset() {
        return getFontHeight() + padding;
    }

    protected float getBaselineY() {
        // Rows from the bottom up: the tips area, then the title row, then the chart baseline.
        return getHeight() - getXAxisHeight() - getTitleOffset();
    }

    protected float getContentWidth() {
        // Distance in pixels from the first point to the last; 0 with a single series.
        return getPointSpacing() * (series.size() - 1);
    }

    protected float getPlotWidth() {
        return getWidth() - leftOffset;
    }

    protected float getXAxisHeight() {
        // Height reserved for tips: one font height plus 38dp when tips are shown, otherwise
        // nothing.
        return style.getShowTips() ? getFontHeight() + ScreenUtil.dpToPx(38) : 0;
    }

    protected float getPixelsPerValue() {
        // Pixels per unit of value. With gridStep 60 and valueStep 30, a value of 45 sits 90 px
        // above the baseline.
        return gridStep / valueStep;
    }

    /**
     * 得到每个点的间隔
     */
    protected float getPointSpacing() {
        // Equals spacing at the base scale; zooming to twice the base doubles it.
        return spacing / baseScale * scale;
    }

    /**
     * Ignores taps by default; subclasses override this and return true when they handle the tap.
     */
    protected boolean onTapUp(float x, float y) {
        return false;
    }

    protected void onTouchDown() {
        stopFling();
    }

    private void initGestureListener() {
        gestureCallback = new GestureCallback() {
            @Override
            public boolean onDown(float x, float y) {
                // A new touch stops any fling in progress.
                AbstractChartView.this.onTouchDown();
                return style.isFitVisibleCount();
            }

            @Override
            public boolean onScale(float detectorScale, float factor) {
                if (style.getScrollable()) {
                    return zoomBy(detectorScale);
                }
                return false;
            }

            @Override
            public boolean onScaleBegin(float focusX, float focusY) {
                if (style.getScrollable()) {
                    // Anchors the pinch at its focus point in plot coordinates and keeps the
                    // parent from taking the gesture.
                    dragStart = focusX - leftOffset;
                    setParentDisallowIntercept(true);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(float x, float y) {
                if (style.getScrollable()) {
                    animateZoom(x - leftOffset);
                    return true;
                }
                return false;
            }

            @Override
            public boolean onFling(float velocityX, float velocityY) {
                return startFling(velocityX);
            }

            @Override
            public boolean onScroll(float deltaX, float deltaY) {
                // Only a mostly horizontal drag claims the touch from the parent, so the parent's
                // vertical scrolling keeps working.
                if (AbstractChartView.this.parentView != null && Math.abs(deltaX) > Math.abs(deltaY)) {
                    setParentDisallowIntercept(true);
                }
                // The drag delta is negated and halved, so content moves at half the finger
                // distance.
                float offset = scrollX + (-deltaX * 0.5f);
                return setScrollOffset(offset);
            }

            @Override
            public boolean onSingleTapConfirmed(float x, float y) {
                return AbstractChartView.this.onTapUp(x, y);
            }

            @Override
            public void onGestureEnd() {
                // Lets the parent intercept touches again once the gesture ends.
                setParentDisallowIntercept(false);
            }
        };
    }

    private void setParentDisallowIntercept(boolean disallowIntercept) {
        // 限制父视图拦截滑动事件
        if (this.parentView != null) {
            this.parentView.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    private void stopFling() {
        if (scrollAnimator != null && scrollAnimator.isRunning()) {
            scrollAnimator.end();
        }
    }

    private boolean applyScale(float targetScale) {
        // Returns false and skips the redraw when the scale is unchanged.
        if (targetScale == scale) return false;

        // Keeps the content under dragStart fixed: the new offset is dragStart + (scrollX −
        // dragStart) × target / scale. From scrollX −100 with dragStart 200, going from scale 1 to
        // 2 gives −400, and the anchor, 300 px into the content, is now 600 px in and still lands
        // at 200.
        scrollX = scrollX + (scrollX - dragStart) * (targetScale - scale) / scale;
        scale = targetScale;

        // Clamps the offset to the same range that setScrollOffset uses.
        if (scrollX > 0) {
            scrollX = 0;
        } else if (scrollX + getContentWidth() < getPlotWidth()) {
            scrollX = getPlotWidth() - getContentWidth();
        }
        invalidateView();
        return true;
    }

    private boolean setScrollOffset(float offset) {
        if (offset > 0) {
            offset = 0;
        } else if (offset + getContentWidth() < getPlotWidth()) {
            offset = getPlotWidth() - getContentWidth();
        }
        // Redraws and returns true only when the clamped offset differs from the current one.
        if (offset != scrollX) {
            scrollX = offset;
            invalidateView();
            return true;
        }
        return false;
    }

    private boolean zoomBy(float factor) {
        // Halves the pinch's change in scale: a detector factor of 1.2 becomes 1.1, and 0.8
        // becomes 0.9.
        factor = 1 + (factor - 1) * 0.5f;
        float targetScale = scale * factor;
        // Zoom stays between the base scale and three times the base scale.
        if (targetScale < baseScale) {
            targetScale = baseScale;
        } else if (targetScale > baseScale * 3) {
            targetScale = baseScale * 3;
        }
        return applyScale(targetScale);
    }

    public void setParentView(ViewGroup parentView) {
        this.parentView = parentView;
    }

    /**
     * Rebuilds the paints from the style; fontMetrics is refreshed here because every layout
     * measure depends on the text size.
     */
    protected void initPaints() {
        textPaint.setAntiAlias(true);
        textPaint.setColor(style.getTextColor());
        textPaint.setTextSize(style.getTextSize());
        fontMetrics = textPaint.getFontMetrics();

        gridPaint.reset();
        gridPaint.setColor(style.getGridColor());
        gridPaint.setStyle(Paint.Style.STROKE);
        gridPaint.setStrokeWidth(1);

        float size = ScreenUtil.dpToPx(1);
        // Dashes of 1dp on and 1dp off.
        PathEffect effects = new DashPathEffect(new float[]{size, size}, 1);
        gridPaint.setPathEffect(effects);

        axisPaint.setColor(style.getGridColor());
        axisPaint.setStyle(Paint.Style.STROKE);
        axisPaint.setStrokeWidth(ScreenUtil.dpToPx(1));
    }

    @Override
    protected void prepare() {
        if (!hasData()) return;

        // Paints come first, because getBaselineY and getFontHeight read fontMetrics and the left
        // offset is measured with textPaint.
        initPaints();

        // Every new layout starts scrolled to the first point.
        scrollX = 0;

        itemWidth = computeMaxTitleWidth();
        valueStep = computeValueStep();
        // Five grid rows fill the height from the baseline up to one font height below the top,
        // leaving room for the top Y label.
        gridStep = (getBaselineY() - getFontHeight()) / 5;

        // Reserves room for the top Y label, 5 × valueStep, plus padding.
        leftOffset = padding + textPaint.measureText(String.valueOf(valueStep * 5));

        // With fitting on, the spacing shows visibleCount points across the plot, so 7 points on a
        // 600 px plot give 100 px; otherwise every point shares the plot width.
        if (style.isFitVisibleCount()) {
            int visibleCount = computeVisibleCount();
            spacing = getPlotWidth() / Math.max(visibleCount - 1, 1);
        } else {
            spacing = getPlotWidth() / Math.max(series.size() - 1, 1);
        }

        // baseScale is the ratio of the chosen spacing to the spacing that fits every point. With
        // 21 points on 600 px and a 100 px spacing, it is 100 / 30 ≈ 3.33; without fitting it is
        // 1.
        scale = baseScale = spacing / (getPlotWidth() / (float) Math.max(series.size() - 1, 1));
    }

    @Override
    protected void draw(Canvas canvas) {
        if (!hasData()) {
            // Clears the canvas to transparent, since CLEAR mode ignores the colour.
            canvas.drawColor(Color.WHITE, PorterDuff.Mode.CLEAR);
            return;
        }

        // The subclass layout runs before the labels are chosen, on every frame.
        computeLayout();
        computeLabelIndices();

        // 绘制X和Y的标签
        drawLabels(canvas);

        // 绘制背景网格
        drawGrid(canvas);

        if (style.getShowTips()) {
            drawTips(canvas);
        }

        // Uses the same clip and translation as the X labels, so drawChart works in scrolled plot
        // coordinates where point i sits at i × getPointSpacing().
        canvas.save();
        canvas.translate(leftOffset, 0);
        canvas.clipRect(0, 0, getPlotWidth() * getVisibleFraction(), getHeight());
        canvas.translate(scrollX, 0);

        drawChart(canvas);

        canvas.restore();
    }

    protected abstract void drawChart(Canvas canvas);

    protected abstract void drawTips(Canvas canvas);

    protected float getFontHeight() {
        // Full line height from ascent to descent; initPaints must have run first.
        return fontMetrics.descent - fontMetrics.ascent;
    }

    protected float getFontDescent() {
        return fontMetrics.descent;
    }
}
