package app.chart;

import app.renderer.ChartData;

/**
 * One pie slice: its amount (the share is the amount over the sum of all slices), colour and label.
 */
public class PieItem implements ChartData {

    private final float proportion;
    private final int color;
    private final String label;

    public PieItem(float proportion, int color, String label) {
        this.proportion = proportion;
        this.color = color;
        this.label = label;
    }

    public float getProportion() {
        return proportion;
    }

    public int getColor() {
        return color;
    }

    public String getLabel() {
        return label;
    }
}
