/*
 * Fluent style object for line charts: instances come only from create(), start with a 2dp line
 * width and value drawing switched off, and setDrawValues returns the same instance so calls
 * chain.
 */
package chart;

import app.chart.ChartStyle;

import util2.ScreenUtil;

public class LineChartStyle extends ChartStyle<LineChartStyle> {
    /**
     * DEFAULT is one shared instance that every LineChartView starts with, so calling
     * setDrawValues on it changes all of those views.
     */
    public final static LineChartStyle DEFAULT = LineChartStyle.create();
    /** 线的宽 */
    private             float          lineWidth    = ScreenUtil.dpToPx(2);
    private             boolean        drawValues   = false;

    private LineChartStyle() {
    }

    public static LineChartStyle create() {
        return new LineChartStyle();
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public boolean isDrawValues() {
        return drawValues;
    }

    public LineChartStyle setDrawValues(boolean drawValues) {
        this.drawValues = drawValues;
        return this;
    }
}
