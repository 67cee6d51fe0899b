package com.qiyukf.desk.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.renderer.ChartRenderer;
import gesture.GestureDispatcher;

/**
 * Hosts chart renderers: draws each in its bounds and routes touches to them.
 */
public class ChartView extends View {

    private final List<ChartRenderer> charts = new ArrayList<>();
    private GestureDispatcher dispatcher;

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        dispatcher = new GestureDispatcher(context);
    }

    public void addChart(ChartRenderer chart) {
        charts.add(chart);
        dispatcher.addTarget(chart);
        chart.attach(this);
        requestLayout();
        invalidate();
    }

    public void setChart(ChartRenderer chart) {
        charts.clear();
        dispatcher = new GestureDispatcher(getContext());
        addChart(chart);
    }

    public ChartRenderer getChart(int index) {
        return charts.get(index);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float bottom = 0;
        for (ChartRenderer chart : charts) {
            bottom = Math.max(bottom, chart.getBounds().bottom);
        }
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : (int) Math.ceil(bottom);
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (ChartRenderer chart : charts) {
            chart.drawOn(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = dispatcher.onTouch(this, event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            for (ChartRenderer chart : charts) {
                chart.setScrolling(action == MotionEvent.ACTION_MOVE);
            }
        }
        return handled || super.onTouchEvent(event);
    }
}
