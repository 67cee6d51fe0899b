package pie;

import android.graphics.Color;

import app.renderer.RendererConfig;
import util2.ScreenUtil;

/**
 * Settings of a {@link PieData}: radius is the inner radius as a part of the outer one (0 for a
 * full pie), enabled shows the labels, color is the label colour, lineWidth the length of the line
 * from a slice to its label, fill paints slices solid (else outlined).
 */
public class PieStyle extends RendererConfig<PieStyle> {

    private float radius = 0f;
    private boolean enabled = false;
    private float startAngle = 0f;
    private int color = Color.GRAY;
    private float lineWidth = ScreenUtil.dpToPx(20);
    private boolean fill = true;
    private float textSize = ScreenUtil.dpToPx(11);

    private PieStyle() {
    }

    public static PieStyle create() {
        return new PieStyle();
    }

    public PieStyle setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    public PieStyle setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public PieStyle setStartAngle(float startAngle) {
        this.startAngle = startAngle;
        return this;
    }

    public PieStyle setColor(int color) {
        this.color = color;
        return this;
    }

    public PieStyle setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
        return this;
    }

    public PieStyle setFill(boolean fill) {
        this.fill = fill;
        return this;
    }

    public float getRadius() {
        return radius;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public int getColor() {
        return color;
    }

    public float getLineWidth() {
        return lineWidth;
    }

    public boolean isFill() {
        return fill;
    }

    public float getTextSize() {
        return textSize;
    }
}
