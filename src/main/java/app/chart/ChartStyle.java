/*
 * Holds the options that AbstractChartView reads: grid and text colours, text size, whether the
 * tips row is shown, and whether pinch and double-tap zoom are allowed. The setters return T so
 * calls can be chained on a subclass.
 */
package app.chart;

import android.graphics.Color;

import app.renderer.RendererConfig;
import util2.ScreenUtil;

public abstract class ChartStyle<T extends ChartStyle> extends RendererConfig<T> {

    /**
     * Light grey by default; the same colour draws the solid axes.
     */
    private int gridColor = 0xFFE0E0E0;
    private int textColor = Color.GRAY;
    private float textSize = ScreenUtil.dpToPx(12);
    private boolean showTips = false;
    private boolean scrollable = false;

    public int getGridColor() {
        return gridColor;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public boolean getScrollable() {
        return this.scrollable;
    }

    public boolean getShowTips() {
        return showTips;
    }

    public T setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
        // Unchecked cast; chaining returns the right type only when T is the concrete subclass.
        return (T) this;
    }

    /**
     * 显示提示消息
     */
    public T setShowTips(boolean showTips) {
        this.showTips = showTips;
        return (T) this;
    }

    public T setTextColor(int textColor) {
        this.textColor = textColor;
        return (T) this;
    }

    public T setTextSize(float size) {
        this.textSize = size;
        return (T) this;
    }
}
