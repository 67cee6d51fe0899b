/*
 * Holds one X position of the chart: the title shown on the axis, a title for tips, and the
 * entries plotted there, each with its own colours, text and value. getMaxValue feeds the Y scale
 * in AbstractChartView.
 */
package app.chart;

import java.io.Serializable;

import app.renderer.ChartData;

public class ChartSeries implements ChartData {

    private final String title;
    private final String tipsTitle;

    private final ChartEntry[] entries;

    public ChartSeries(String title, String tipsTitle, ChartEntry[] entries) {
        this.title = title;
        this.tipsTitle = tipsTitle;
        this.entries = entries;
    }

    public ChartEntry[] getEntries() {
        return entries;
    }

    /**
     * Starts at 0, so an empty array or all-negative values give 0.
     */
    public double getMaxValue() {
        double maxValue = 0;
        for (ChartEntry item : entries) {
            maxValue = Math.max(maxValue, item.getValue());
        }
        return maxValue;
    }

    public String getTipsTitle() {
        return tipsTitle;
    }

    public String getTitle() {
        return title;
    }

    public static class ChartEntry implements Serializable {
        private final int lineColor;
        private final int descColor;
        private final String desc;
        private double value;

        public ChartEntry(int lineColor, String desc, double value) {
            // With no separate text colour given, the line colour is used for both.
            this.lineColor = this.descColor = lineColor;
            this.desc = desc;
            this.value = value;
        }

        public ChartEntry(int lineColor, int descColor, String desc, double value) {
            this.lineColor = lineColor;
            this.descColor = descColor;
            this.desc = desc;
            this.value = value;
        }

        public String getDesc() {
            return desc;
        }

        public int getDescColor() {
            return descColor;
        }

        public int getLineColor() {
            return lineColor;
        }

        public double getValue() {
            return value;
        }

        /**
         * The only mutable field; the Y scale picks up a change only when prepare runs again.
         */
        public void setValue(double value) {
            this.value = value;
        }
    }
}
