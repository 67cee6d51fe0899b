/*
 * computeLayout picks the visible range startIndex..endIndex from scrollX and the plot width, and
 * stops that range at the first series whose first value is negative. drawChart then draws one
 * path per entry index over that range, and draws the selection overlay when selectedIndex is set.
 * onTapUp toggles selectedIndex, and onTouchDown and onScrollEnd clear it. In one frame
 * drawTipBackground stores the tip box in selectedPoint, and drawTipText then reads that box to
 * place its text.
 */
package chart;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import java.util.List;

import app.chart.AbstractChartView;
import app.chart.ChartSeries;
import com.qiyukf.desk.R;

import util2.ScreenUtil;

/**
 * Draws one polyline per entry index across the series list. series index i is the x position,
 * and entry index is the line. Assumes every series has as many entries as series 0.
 */
public class LineChartView extends AbstractChartView<LineChartStyle> {
    /**
     * Stroke style and width are set once in initPaints, from style.getLineWidth().
     */
    private Paint linePaint      = new Paint();
    private Paint selectionLinePaint     = new Paint();
    private Paint pointPaint     = new Paint();
    private Paint shadePaint    = new Paint();
    private Paint clearPaint    = new Paint();
    private Path  linePath       = new Path();
    /**
     * Tip box bounds, written by drawTipBackground and read by drawTipText in the same draw pass.
     */
    private RectF selectedPoint = new RectF();
    // 当前选中的点的索引
    private int selectedIndex = -1;

    /**
     * The style must be set before initPaints runs, because initPaints reads the line width from
     * style.
     */
    public LineChartView() {
        this.setStyle(LineChartStyle.DEFAULT);
        this.initPaints();
    }


    /**
     * 绘制折线
     *
     * @param canvas {@link Canvas}
     */
    private void drawLine(Canvas canvas, int entryIndex) {
        linePath.reset();

        // Reads index i + 1, so endIndex must be at most series.size() - 1. If endIndex <=
        // startIndex the path stays empty and nothing is drawn.
        for (int i = startIndex; i < endIndex; i++) {
            // Point i sits at x = spacing * i, and y is the baseline minus value * pixelsPerValue,
            // so larger values sit higher; with baseline 300, value 50 and 2 px per value, y =
            // 200.
            float startX = getPointSpacing() * i;
            float startY = (float) (getBaselineY() - series.get(i).getEntries()[entryIndex].getValue() * getPixelsPerValue());
            float stopX  = getPointSpacing() * (i + 1);
            float stopY  = (float) (getBaselineY() - series.get(i + 1).getEntries()[entryIndex].getValue() * getPixelsPerValue());

            // Only the first segment moves the pen, and every later segment continues the same
            // path with lineTo.
            if (i == startIndex) {
                linePath.moveTo(startX, startY);
            }

            linePath.lineTo(stopX, stopY);
        }
        // The colour comes from series 0's entry at entryIndex, so the whole line shares one
        // colour.
        linePaint.setColor(series.get(0).getEntries()[entryIndex].getLineColor());
        canvas.drawPath(linePath, linePaint);
        // Shading is drawn only when drawValues is on and there are at least two series.
        if (style.isDrawValues()) {
            if (series.size() > 1) {
                // 折线下面区域颜色渲染
                int color      = series.get(0).getEntries()[entryIndex].getLineColor();
                // The alpha is scaled to 30 percent, so an opaque colour (255) becomes (int) 76.5
                // = 76.
                int shadeColor = Color.argb((int) (Color.alpha(color) * 0.3), Color.red(color), Color.green(color), Color.blue(color));
                shadePaint.setColor(shadeColor);
                // 图形下方阴影颜色线
                linePath.lineTo(getPointSpacing() * endIndex, getBaselineY());
                linePath.lineTo(getPointSpacing() * startIndex, getBaselineY());
                linePath.lineTo(getPointSpacing() * startIndex, (float) (getBaselineY() - series.get(startIndex).getEntries()[0].getValue() * getPixelsPerValue()));
                // The stroked path, extended down to the baseline at endIndex, back along the
                // baseline to startIndex and up again, is filled with shadePaint, because a
                // Paint's default style is FILL.
                canvas.drawPath(linePath, shadePaint);
            }
        }
    }


    /**
     * 绘制点击选中样式
     *
     * @param canvas {@link Canvas}
     */
    private void drawSelection(Canvas canvas) {
        // Requires 0 <= selectedIndex < series.size(). drawTipBackground must run before
        // drawTipText, because drawTipText places its text inside selectedPoint.
        ChartSeries series = this.series.get(selectedIndex);
        // 绘制坐标线
        canvas.drawLine(getPointSpacing() * selectedIndex, (float) (getBaselineY() - series.getMaxValue() * getPixelsPerValue() - ScreenUtil.dpToPx(25)), getPointSpacing() * (float) selectedIndex, getBaselineY(), selectionLinePaint);
        // 获取当前索引点x轴的位置
        float x = getPointSpacing() * selectedIndex;
        // 根据各个线中定义数据值，循环来绘制各条线上点的位置和数据点
        for (ChartSeries.ChartEntry entry : series.getEntries()) {
            // 获取各个线中定义数据值到坐标轴上的位置y
            float y = (float) (getBaselineY() - entry.getValue() * getPixelsPerValue());
            // 绘制数据点的轮廓线
            pointPaint.setColor(entry.getLineColor());
            // clearPaint uses PorterDuff CLEAR, so this erases a 4dp disc. The 3dp dot drawn next
            // leaves a 1dp cleared ring around it.
            canvas.drawCircle(x, y, ScreenUtil.dpToPx(4), clearPaint);
            // 绘制数据点
            canvas.drawCircle(x, y, ScreenUtil.dpToPx(3), pointPaint);
        }
        // 指示框背景绘制
        drawTipBackground(canvas);
        // 指示框文字绘制
        drawTipText(canvas);
    }

    /**
     * 绘制指示框背景
     *
     * @param canvas {@link Canvas}
     */
    private void drawTipBackground(Canvas canvas) {
        // These spacing values must stay equal to those in drawTipText, because this method sizes
        // the box that drawTipText fills using the same spacing.
        float margin             = ScreenUtil.dpToPx(10);
        float circleDiameter     = ScreenUtil.dpToPx(4);
        float circleToTextMargin = ScreenUtil.dpToPx(6);
        float textToValueMargin  = ScreenUtil.dpToPx(20);
        float padding            = ScreenUtil.dpToPx(15);
        float leftRightOffset    = ScreenUtil.dpToPx(15);
        ChartSeries           series            = this.series.get(selectedIndex);
        ChartSeries.ChartEntry entries[]        = series.getEntries();
        float                  nameMaxTextWidth = 0;

        float nameMaxValueWidth = 0;

        // The widest description and the widest integer value decide the two column widths; values
        // are cut to int here just as they are when drawn.
        for (ChartSeries.ChartEntry entry : entries) {
            float sw   = textPaint.measureText(entry.getDesc());
            float vw   = textPaint.measureText(String.valueOf((int) entry.getValue()));
            nameMaxTextWidth = Math.max(nameMaxTextWidth, sw);
            nameMaxValueWidth = Math.max(nameMaxValueWidth, vw);
        }
        // 4个元素的尺寸相加
        float width = circleDiameter * 2 + circleToTextMargin + nameMaxTextWidth + textToValueMargin + nameMaxValueWidth;
        // 标题的宽度
        float titleWidth = textPaint.measureText(series.getTipsTitle());
        // 将标题与上面四个元素宽度尺寸进行对比，大者作为指示框的宽度
        width = Math.max(width, titleWidth);
        // The padding applies on both sides, and only after the title width has been compared with
        // the widest row.
        width += (2 * padding);
        // One row of fontHeight + margin per entry, plus the title line and the top and bottom
        // padding; with a 30px font, 10px margin, 15px padding and 3 entries the height is 40 * 3
        // + 30 + 30 = 180.
        float height = getFontHeight() + margin;
        height *= series.getEntries().length;
        height += getFontHeight();
        height += (2 * padding);
        // By default the box sits 15dp to the right of the selected point, with its bottom 15dp
        // above the series' highest value.
        float x = getPointSpacing() * selectedIndex + leftRightOffset;
        float y = (float) (getBaselineY() - series.getMaxValue() * getPixelsPerValue() - leftRightOffset);
        selectedPoint.set(x, y - height, x + width, y);

        // If the box, shifted by scrollX, would pass the plot's right edge less 15dp, it is moved
        // to the left side of the point with its size kept.
        if (selectedPoint.right + scrollX > getPlotWidth() - leftRightOffset) {
            selectedPoint.offsetTo(getPointSpacing() * selectedIndex - leftRightOffset - selectedPoint.width(), selectedPoint.top);
        }

        // If the box would start above the canvas top, it is moved down so its top sits 15dp below
        // the height of the highest value.
        if (selectedPoint.top < 0) {
            selectedPoint.offsetTo(selectedPoint.left, (float) (getBaselineY() - series.getMaxValue() * getPixelsPerValue() + leftRightOffset));
        }

        // The drawable is fetched on every draw, and its bounds are the tip box cut to whole
        // pixels.
        Drawable drawable = this.view.getContext().getResources().getDrawable(R.drawable.bg_chart_selection);
        drawable.setBounds((int) selectedPoint.left, (int) selectedPoint.top, (int) selectedPoint.right, (int) selectedPoint.bottom);
        drawable.draw(canvas);
    }

    /**
     * 绘制指示框文字
     *
     * @param canvas {@link Canvas}
     */
    private void drawTipText(Canvas canvas) {
        float margin             = ScreenUtil.dpToPx(10);
        float circleDiameter     = ScreenUtil.dpToPx(4);
        float circleToTextMargin = ScreenUtil.dpToPx(6);
        float textToValueMargin  = ScreenUtil.dpToPx(20);
        float padding            = ScreenUtil.dpToPx(15);
        ChartSeries           series            = this.series.get(selectedIndex);
        ChartSeries.ChartEntry entries[]        = series.getEntries();
        float                  nameMaxTextWidth = 0;

        // Only the widest description is needed here, to find where the value column starts.
        for (ChartSeries.ChartEntry entry : entries) {
            float sw   = textPaint.measureText(entry.getDesc());
            nameMaxTextWidth = Math.max(nameMaxTextWidth, sw);
        }

        // y is the bottom of the title line; subtracting the font descent turns it into the text
        // baseline.
        float x = selectedPoint.left + padding;
        float y = (selectedPoint.top + padding + getFontHeight());
        textPaint.setTextAlign(Paint.Align.LEFT);
        textPaint.setColor(0xff222222);
        canvas.drawText(series.getTipsTitle(), x, y - getFontDescent(), textPaint);

        ChartSeries.ChartEntry tipEntries[] = series.getEntries();

        for (ChartSeries.ChartEntry entry : tipEntries) {
            // Each row moves down by fontHeight + margin, matching the height reserved in
            // drawTipBackground.
            y += (getFontHeight() + margin);
            x = selectedPoint.left + padding;
            pointPaint.setColor(entry.getDescColor());
            // The dot uses circleDiameter as its radius, so it is 8dp wide, which matches the 2 *
            // circleDiameter advance that follows.
            canvas.drawCircle(x + circleDiameter, y - getFontHeight() / 2, circleDiameter, pointPaint);
            x += 2 * circleDiameter + circleToTextMargin;
            textPaint.setColor(entry.getDescColor());
            canvas.drawText(entry.getDesc(), x, y - getFontDescent(), textPaint);
            // Every value starts at the same x, after the widest description plus 20dp, so the
            // values line up in a column.
            x += nameMaxTextWidth + textToValueMargin;
            canvas.drawText(String.valueOf((int) entry.getValue()), x, y - getFontDescent(), textPaint);
        }
    }

    /**
     * 时中修正大于24
     */
    public static int wrapHour(int hour) {
        // Java's remainder keeps the sign of the dividend: 25 gives 1, 24 gives 0, and -1 stays
        // -1.
        return hour % 24;
    }

    /**
     * 判断一个线中数据是否合法，负值表示不合法
     */
    public static boolean hasValidValues(List<ChartSeries> serieList) {
        // Returns false for a null or empty list; otherwise only the first entry of the first
        // series is tested.
        return (serieList != null && !serieList.isEmpty() && serieList.get(0).getEntries()[0].getValue() >= 0);
    }

    @Override
    protected void computeLayout() {
        // 预设开始和结束索引
        startIndex = 0;
        // When no scroll cut-off is found, the range runs to the last series.
        endIndex = series.size() - 1;
        // 根据屏幕滚动后的偏移量，计算出需要显示的第一个点在数据源中的位置
        for (int i = 0; i < series.size() - 1; i++) {
            // startIndex becomes the first point whose right neighbour is on screen, so the line
            // enters from just off the left edge; with spacing 100 and scrollX -250, i = 2 is the
            // first where 300 - 250 > 0.
            if (getPointSpacing() * (i + 1) + scrollX > 0) {
                startIndex = i;
                break;
            }
        }

        // 根据屏幕滚动后的偏移量，计算出需要显示的最后一个点在数据源中的位置
        for (int i = startIndex + 1; i < series.size(); i++) {
            // endIndex becomes the first point at or past the plot width, so the line runs off the
            // right edge; continuing the example with a 500px plot, i = 8 gives 800 - 250 = 550 >=
            // 500.
            if (getPointSpacing() * i + scrollX >= getPlotWidth()) {
                endIndex = i;
                break;
            }
        }

        //判断item中的entry是否合法
        for (int i = startIndex; i <= endIndex; i++) {
            // The range stops just before the first series with a negative first value; if that
            // series is startIndex itself, endIndex becomes startIndex - 1 and drawLine draws
            // nothing.
            if (series.get(i).getEntries()[0].getValue() < 0) {
                endIndex = i - 1;
                break;
            }
        }
    }

    @Override
    protected void drawChart(Canvas canvas) {
        // 循环各个线的数据，绘制各条线
        for (int entryIndex = 0; entryIndex < series.get(0).getEntries().length; entryIndex++) {
            // Lines are drawn before the selection, so the selection markers and tip box appear on
            // top of them.
            this.drawLine(canvas, entryIndex);
        }
        // 绘制点击效果
        if (selectedIndex != -1) this.drawSelection(canvas);
    }

    @Override
    protected void drawTips(Canvas canvas) {
        // Legend layout: for each entry, a 3.5dp-radius dot, a 5dp gap, then the text, with 15dp
        // between entries.
        float       dotRadius          = ScreenUtil.dpToPx(3.5f);
        float       circleToTextMargin = ScreenUtil.dpToPx(5);
        float       entryMargin        = ScreenUtil.dpToPx(15);
        ChartSeries.ChartEntry entries[] = series.get(0).getEntries();
        // 图例总宽度：圆点、文字间距及条目间距
        float entryWidth = dotRadius * 2 + circleToTextMargin;
        // With n entries the fixed part is n * (dot + gap) + (n - 1) * entryMargin, and the text
        // widths are added in the next loop.
        float width      = entryWidth * series.get(0).getEntries().length + (series.get(0).getEntries().length - 1) * entryMargin;

        for (ChartSeries.ChartEntry entry : entries) {
            float descWidth = textPaint.measureText(entry.getDesc());
            width += descWidth;
        }

        // The legend is centred in the area to the right of leftOffset: its start is leftOffset
        // plus half of the space left over.
        float startPos = (getWidth() - leftOffset - width) / 2 + leftOffset;
        // Dots are centred half a font height above the bottom, on the same row as the text
        // baselines drawn at getHeight() - descent.
        float pointY   = getHeight() - getFontHeight() / 2;

        textPaint.setTextAlign(Paint.Align.LEFT);

        for (ChartSeries.ChartEntry entry : series.get(0).getEntries()) {
            pointPaint.setColor(entry.getDescColor());
            textPaint.setColor(entry.getDescColor());
            canvas.drawCircle(startPos + dotRadius, pointY, dotRadius, pointPaint);
            startPos += entryWidth;
            canvas.drawText(entry.getDesc(), startPos, getHeight() - getFontDescent(), textPaint);
            startPos += textPaint.measureText(entry.getDesc()) + entryMargin;
        }

    }

    @Override
    protected boolean onTapUp(float pointX, float pointY) {
        // Touch x is moved into plot coordinates by removing leftOffset.
        PointF point = new PointF(pointX - leftOffset, pointY);

        // Taps left of the plot, or below the baseline plus the title offset, are ignored.
        if (point.x < 0 || point.y > getBaselineY() + getTitleOffset()) return false;

        RectF barRect = new RectF();

        for (int i = 0; i < series.size(); i++) {
            float pos = getPointSpacing() * i + scrollX;
            // 跳过不在可见区域内的点
            if (pos < 0 || (int) pos > (int) (getWidth() - leftOffset)) continue;
            // Series with a negative first value cannot be selected, matching the range cut in
            // computeLayout.
            if (series.get(i).getEntries()[0].getValue() < 0) continue;
            // Each point's hit zone is half a spacing on each side and the full chart height; with
            // spacing 100 and pos 300 it covers 250 to 350.
            float l = getPointSpacing() * 0.5f;
            barRect.left = pos - l;
            barRect.top = 0;
            barRect.right = pos + l;
            barRect.bottom = getBaselineY() + getTitleOffset();

            if (barRect.contains(point.x, point.y)) {
                // Tapping the selected point again clears the selection.
                selectedIndex = selectedIndex == i ? -1 : i;
                this.invalidateView();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onTouchDown() {
        super.onTouchDown();
        // Any new touch clears the selection and redraws before the tap is handled.
        selectedIndex = -1;
        this.invalidateView();
    }

    @Override
    protected void initPaints() {
        super.initPaints();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(style.getLineWidth());

        selectionLinePaint.setAntiAlias(true);
        selectionLinePaint.setColor(0xff979797);
        selectionLinePaint.setStyle(Paint.Style.STROKE);
        selectionLinePaint.setStrokeWidth(ScreenUtil.dpToPx(1));
        pointPaint.setAntiAlias(true);
        clearPaint.setAntiAlias(true);
        // CLEAR makes a circle drawn with this paint erase the pixels under it instead of painting
        // them.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        shadePaint.setAntiAlias(true);
    }

    @Override
    protected void onScrollEnd() {
        super.onScrollEnd();
        // The selection is cleared only when isScrolling() still reports true after the superclass
        // has handled the scroll end.
        if (!isScrolling()) return;

        selectedIndex = -1;
    }
}
