/*
 * Grouped bar chart: each x position holds several entries, drawn side by side as bars in each
 * entry's line color. computeLayout picks the visible index range from scrollX and the point
 * spacing. drawChart draws bars for that range, scaled by pixels per value and the visible
 * fraction. drawTips draws a centred legend of color squares and descriptions, taken from the
 * first series item. The constructor applies ChartStyle.DEFAULT before setting up the paints.
 */
package ui.chart;

import android.graphics.Canvas;
import android.graphics.Paint;

import app.chart.AbstractChartView;
import app.chart.ChartSeries;

import util2.ScreenUtil;

/**
 * 图表，一个横坐标可以对应多个纵坐标值，用于表示不同的数据状态
 */

public class BarChartView extends AbstractChartView<ChartStyle> {
    private Paint paint = new Paint();// 画笔

    @Override
    protected void initPaints() {
        super.initPaints();
        paint.setAntiAlias(true);
    }

    public BarChartView() {
        setStyle(ChartStyle.DEFAULT);// 设置默认样式
        initPaints();
    }

    /**
     * Picks the first and last data indices to draw. Item i ends at spanX*(i+1), shifted by
     * scrollX. With an empty series, endIndex stays -1 and drawChart draws nothing.
     */
    @Override
    protected void computeLayout() {
        startIndex = 0;
        endIndex = series.size() - 1;
        float spanX = getPointSpacing();
        for (int i = 0; i < series.size(); i++) {
            float posX = spanX * (i + 1);
            if (posX + scrollX > 0) {
                startIndex = i;
                break;
            }
        }
        for (int i = startIndex; i < series.size(); i++) {
            float posX = spanX * (i + 1);
            // The first item whose right edge reaches the plot width ends the range, so a bar cut
            // off at the right edge is still drawn. If none reaches it, endIndex stays at the last
            // index.
            if (posX + scrollX >= getPlotWidth()) {
                endIndex = i;
                break;
            }
        }
    }


    /**
     * 绘制图表
     *
     * @param canvas
     */
    @Override
    protected void drawChart(Canvas canvas) {
        for (int i = startIndex; i <= endIndex; i++) {
            ChartSeries.ChartEntry[] yvalues = series.get(i).getEntries();
            // The spacing is split into 4n+1 units for n entries: a one-unit gap before each bar,
            // three units of bar width, and one trailing gap. For spacing 130 and 3 entries, the
            // unit is 10, and the bars span 10–40, 50–80 and 90–120 from the item's left edge.
            float barsPadding = getPointSpacing() / (yvalues.length * 4 + 1);
            float barsInternalPadding = barsPadding * 3;
            float left, top, right, bottom;
            for (int k = 0; k < yvalues.length; k++) {
                paint.setColor(yvalues[k].getLineColor());
                left = getPointSpacing() * i + barsPadding + (barsInternalPadding + barsPadding) * k;
                bottom = getBaselineY();
                // Bar height is value times pixels per value times the visible fraction, measured
                // up from the baseline; a fraction below 1 shortens every bar proportionally.
                top = (float) (bottom - yvalues[k].getValue() * getPixelsPerValue() * getVisibleFraction());
                right = left + barsInternalPadding;
                canvas.drawRect(left, top, right, bottom, paint);
            }
        }
    }

    /**
     * 绘制标签图形
     *
     * @param canvas
     */
    @Override
    protected void drawTips(Canvas canvas) {
        float iconSize = getFontHeight() / 2;//图标大小
        float margin = ScreenUtil.dpToPx(5);//图标与文字间距
        // Legend width is icon plus margin per entry, 15dp between entries, and each description's
        // text width. It is used to centre the legend to the right of leftOffset. series.get(0)
        // throws when the series is empty.
        float tagsWidth = series.get(0).getEntries().length * (iconSize + margin)
                + (series.get(0).getEntries().length - 1) * ScreenUtil.dpToPx(15);
        for (ChartSeries.ChartEntry yValue : series.get(0).getEntries()) {
            tagsWidth += textPaint.measureText(yValue.getDesc());
        }
        float start = (getWidth() - leftOffset - tagsWidth) / 2 + leftOffset, end;//起点
        textPaint.setTextAlign(Paint.Align.LEFT);//左对齐
        for (ChartSeries.ChartEntry yValue : series.get(0).getEntries()) {
            end = start + iconSize;
            paint.setColor(yValue.getDescColor());
            textPaint.setColor(yValue.getDescColor());
            // The square icon is vertically centred in the font-height band at the bottom of the
            // view.
            canvas.drawRect(start, getHeight() - (getFontHeight() + iconSize) / 2,
                    end, getHeight() - (getFontHeight() - iconSize) / 2, paint);
            start = end + margin;//调整起点位置
            canvas.drawText(yValue.getDesc(), start, getHeight() - getFontDescent(), textPaint);
            start = start + textPaint.measureText(yValue.getDesc()) + ScreenUtil.dpToPx(15);
        }
    }
}
