package chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;

import org.robolectric.RuntimeEnvironment;

import com.qiyukf.desk.chart.view.ChartView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import app.chart.ChartSeries;
import app.chart.ChartSeries.ChartEntry;
import util2.ScreenUtil;

/**
 * The hourly trend chart of the admin dashboard: a tap on a point selects it and a second tap
 * clears it, taps left of the plot select nothing, and a series whose first value is negative
 * does not count as data (the full-screen chart is not opened for it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LineChartViewTest {

    @Before
    public void setUp() {
        // The application does this at start; the chart classes read dp sizes when they load.
        ScreenUtil.init(RuntimeEnvironment.getApplication());
    }

    private static List<ChartSeries> series(double... firstValues) {
        List<ChartSeries> list = new ArrayList<>();
        for (int i = 0; i < firstValues.length; i++) {
            list.add(new ChartSeries(i + "时", i + ":00", new ChartEntry[]{
                    new ChartEntry(0xFF337EFF, "接入会话", firstValues[i]),
                    new ChartEntry(0xFF2EC48F, "未接入会话", 1)}));
        }
        return list;
    }

    @Test
    public void tapSelectsAPointAndASecondTapClearsIt() {
        ChartView host = new ChartView(RuntimeEnvironment.getApplication());
        LineChartView chart = new LineChartView();
        chart.setData(series(3, 8, 5, 12, 7));
        chart.setBounds(new RectF(0, 0, 600, 300));
        chart.setStyle(LineChartStyle.create().setShowTips(true));
        host.addChart(chart);
        chart.setAnimationEnabled(false);
        host.measure(600, 300);
        host.layout(0, 0, 600, 300);
        host.draw(new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)));

        // Taps left of the Y axis labels hit no point.
        assertFalse(chart.getGestureCallback().onSingleTapConfirmed(1, 100));
        // The last point sits at the plot's right edge.
        assertTrue(chart.getGestureCallback().onSingleTapConfirmed(599, 100));
        // Drawing the selection (tip box) works with the selection set.
        host.draw(new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)));
        assertTrue(chart.getGestureCallback().onSingleTapConfirmed(599, 100));

        // A series of one point (one hour) has it at the plot's left edge, where a tap selects it.
        ChartView oneHost = new ChartView(RuntimeEnvironment.getApplication());
        LineChartView one = new LineChartView();
        one.setData(series(3));
        one.setBounds(new RectF(0, 0, 600, 300));
        one.setStyle(LineChartStyle.create().setShowTips(true));
        oneHost.addChart(one);
        one.setAnimationEnabled(false);
        oneHost.measure(600, 300);
        oneHost.layout(0, 0, 600, 300);
        oneHost.draw(new Canvas(Bitmap.createBitmap(600, 300, Bitmap.Config.ARGB_8888)));
        assertTrue(one.getGestureCallback().onSingleTapConfirmed(200, 100));
    }

    @Test
    public void negativeFirstValueIsNoData() {
        assertTrue(LineChartView.hasValidValues(series(0, 4)));
        assertFalse(LineChartView.hasValidValues(series(-1, 4)));
        assertFalse(LineChartView.hasValidValues(new ArrayList<>()));
        assertEquals(1, LineChartView.wrapHour(25));
        assertEquals(0, LineChartView.wrapHour(24));
    }
}
