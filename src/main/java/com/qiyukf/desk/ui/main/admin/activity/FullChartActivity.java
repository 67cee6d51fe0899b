/*
 * Shows a list of chart series full screen as a scrollable line chart with tips. Callers use
 * start, which puts the list in the intent as a Serializable extra. onCreate reads it back and
 * finishes at once if it is absent. renderChart gives a LineChartView renderer its data, bounds
 * and style, then hands it to the ChartView.
 */
package com.qiyukf.desk.ui.main.admin.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.chart.view.ChartView;
import com.qiyukf.desk.ui.BaseActivity;

import java.util.ArrayList;

import app.annotation.FieldTag;
import app.chart.ChartSeries;
import chart.LineChartStyle;
import chart.LineChartView;
import app.renderer.ChartRenderer;
import util2.ScreenUtil;

public class FullChartActivity extends BaseActivity implements View.OnClickListener {

    @FieldTag(R.id.container_chart_content)
    private ChartView chartView;
    @FieldTag(R.id.btn_back)
    private ImageView backButton;

    /**
     * Data, bounds and style are all set on the renderer before setChart passes it to the view.
     */
    private void renderChart(ArrayList<ChartSeries> chartData) {
        ChartRenderer<ChartSeries, LineChartStyle> renderer = new LineChartView();
        renderer.setData(chartData);

        // Width is the screen width minus the leftSide dimension, and height is the screen height
        // minus 60dp. For example, a 1080 px wide screen with a leftSide of 40 px gives 1040 px.
        float chartWidth = ScreenUtil.getScreenWidth() - getResources().getDimension(R.dimen.leftSide);
        float chartHeight = ScreenUtil.getScreenHeight() - ScreenUtil.dpToPx(60.0F);
        RectF rect = new RectF(0, 0, chartWidth, chartHeight);
        renderer.setBounds(rect);

        LineChartStyle style = LineChartStyle.create()
                .setScrollable(true)
                .setShowTips(true);
        renderer.setStyle(style);
        chartView.setChart(renderer);
    }

    public static void start(Context context, ArrayList<ChartSeries> chartData) {
        Intent intent = new Intent(context, FullChartActivity.class);
        // The list must hold Serializable series for this extra to carry it.
        intent.putExtra("chart_data_list", chartData);
        context.startActivity(intent);
    }

    @Override
    protected boolean useTitleBar() {
        // No title bar, which together with FLAG_FULLSCREEN leaves the whole screen to the chart.
        return false;
    }

    @Override
    protected void onFirstStart() {
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The back button is the only view with this listener, so any click goes back.
        onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_chart);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // This is an unchecked cast of the extra put by start; a missing extra yields null and
        // ends the activity below.
        ArrayList<ChartSeries> chartData = (ArrayList<ChartSeries>) getIntent().getSerializableExtra("chart_data_list");
        if (chartData != null) {
            renderChart(chartData);
        } else {
            finish();
        }
    }
}
