package com.qiyukf.desk.video.pickerView.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.wheel.WheelFlingListener;

/**
 * A vertical wheel of text items: the middle row is the selection; drag or fling to move it, it settles on a row.
 */
public class WheelView extends View {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint();
    private final GestureDetector gestureDetector;
    private List<String> items = new ArrayList<>();
    private int visibleCount = 5;
    private int itemHeight;
    private int selected;
    private float offset;
    private float downY;

    public WheelView(Context context) {
        super(context);
        float density = context.getResources().getDisplayMetrics().density;
        itemHeight = (int) (40 * density);
        textPaint.setTextSize(16 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        linePaint.setColor(Color.parseColor("#c4c9d8"));
        gestureDetector = new GestureDetector(context, new WheelFlingListener(this));
    }

    public void setItems(List<String> items) {
        this.items = items == null ? new ArrayList<String>() : items;
        setCurrentItem(selected);
    }

    public void setVisibleItemCount(int count) {
        // An odd count keeps the selection in the middle row.
        visibleCount = count % 2 == 0 ? count + 1 : Math.max(count, 1);
        requestLayout();
    }

    public void setCurrentItem(int index) {
        selected = Math.max(0, Math.min(index, items.size() - 1));
        offset = 0;
        invalidate();
    }

    public int getCurrentItem() {
        return selected;
    }

    /**
     * Moves the selection by the dragged offset plus the rows a fling of this speed (px/s) covers in a quarter second.
     */
    public void fling(float velocityY) {
        int rows = Math.round((-velocityY / 4 - offset) / itemHeight);
        setCurrentItem(selected + rows);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), itemHeight * visibleCount);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (gestureDetector.onTouchEvent(event)) {
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                offset = event.getY() - downY;
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setCurrentItem(selected - Math.round(offset / itemHeight));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int centerTop = itemHeight * (visibleCount / 2);
        canvas.drawLine(0, centerTop, getWidth(), centerTop, linePaint);
        canvas.drawLine(0, centerTop + itemHeight, getWidth(), centerTop + itemHeight, linePaint);
        float baseline = (itemHeight - textPaint.ascent() - textPaint.descent()) / 2;
        for (int i = 0; i < items.size(); i++) {
            float top = centerTop + (i - selected) * itemHeight + offset;
            if (top < -itemHeight || top > getHeight()) {
                continue;
            }
            textPaint.setColor(i == selected ? Color.parseColor("#333333") : Color.parseColor("#999999"));
            canvas.drawText(items.get(i), getWidth() / 2f, top + baseline, textPaint);
        }
    }
}
