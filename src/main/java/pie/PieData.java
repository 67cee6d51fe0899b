package pie;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.List;
import java.util.Locale;

import app.chart.PieItem;
import app.renderer.ChartRenderer;

/**
 * Draws its items as a pie (a ring when the style's radius is above 0) centred in its bounds,
 * clockwise from the start angle. The item list is kept as given: refill it, then call
 * {@link #animate()} to sweep the new slices in. Labels ("name 12.50%") are drawn once shown.
 */
public class PieData extends ChartRenderer<PieItem, PieStyle> {

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean showLabels;

    public PieData() {
        setStyle(PieStyle.create());
    }

    public void setItems(List<PieItem> items) {
        setData(items);
    }

    public void setShowLabels(boolean showLabels) {
        this.showLabels = showLabels;
        invalidateView();
    }

    public void animate() {
        setAnimationEnabled(true);
    }

    @Override
    protected void prepare() {
        slicePaint.setStyle(style.isFill() ? Paint.Style.FILL : Paint.Style.STROKE);
        labelPaint.setColor(style.getColor());
        labelPaint.setTextSize(style.getTextSize());
        labelPaint.setStrokeWidth(1);
        float labelRoom = style.isEnabled() ? style.getLineWidth() : 0;
        float outer = Math.max(0, Math.min(getWidth(), getHeight()) / 2 - labelRoom / 2);
        oval.set(getWidth() / 2 - outer, getHeight() / 2 - outer, getWidth() / 2 + outer, getHeight() / 2 + outer);
    }

    @Override
    protected void draw(Canvas canvas) {
        if (!hasData()) return;
        float total = 0;
        for (PieItem item : series) {
            total += item.getProportion();
        }
        if (total <= 0) return;

        float sweepAll = 360f * getVisibleFraction();
        float angle = style.getStartAngle();
        float outer = oval.width() / 2;
        for (PieItem item : series) {
            float sweep = 360f * item.getProportion() / total;
            float visible = Math.min(sweep, Math.max(0, style.getStartAngle() + sweepAll - angle));
            if (visible > 0) {
                slicePaint.setColor(item.getColor());
                canvas.drawArc(oval, angle, visible, true, slicePaint);
            }
            if (showLabels && style.isEnabled() && visible >= sweep) {
                drawLabel(canvas, item, angle + sweep / 2, outer, 100f * item.getProportion() / total);
            }
            angle += sweep;
        }

        // The inner hole turns the pie into a ring.
        if (style.getRadius() > 0) {
            Paint hole = new Paint(Paint.ANTI_ALIAS_FLAG);
            hole.setColor(0xFFFFFFFF);
            canvas.drawCircle(oval.centerX(), oval.centerY(), outer * style.getRadius(), hole);
        }
    }

    private void drawLabel(Canvas canvas, PieItem item, float midAngle, float outer, float percent) {
        double rad = Math.toRadians(midAngle);
        float cos = (float) Math.cos(rad);
        float sin = (float) Math.sin(rad);
        float length = style.getLineWidth() / 2;
        float startX = oval.centerX() + cos * outer;
        float startY = oval.centerY() + sin * outer;
        float endX = oval.centerX() + cos * (outer + length);
        float endY = oval.centerY() + sin * (outer + length);
        canvas.drawLine(startX, startY, endX, endY, labelPaint);
        String text = String.format(Locale.CHINA, "%s %.2f%%", item.getLabel(), percent);
        labelPaint.setTextAlign(cos >= 0 ? Paint.Align.LEFT : Paint.Align.RIGHT);
        // the label moves in from the line's end as far as it needs to stay inside the view
        float width = labelPaint.measureText(text);
        canvas.drawText(text, cos >= 0 ? Math.min(endX, getWidth() - width) : Math.max(endX, width), endY, labelPaint);
    }
}
