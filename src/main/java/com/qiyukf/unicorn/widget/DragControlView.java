/*
 * A text view the user can drag up and down. It is kept between the top of its parent and a limit
 * 80dp above the screen bottom, and it still reports a click when the finger barely moves. Each
 * drag step moves it with layout() and records the new top and bottom. A global layout listener
 * puts those bounds back after any later layout pass, so the parent does not snap it back.
 */
package com.qiyukf.unicorn.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.qiyukf.unicorn.util.ScreenUtils;

public class DragControlView extends TextView {
    public DragControlView(Context context) {
        super(context);
        init();
    }

    public DragControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DragControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Compared against top and bottom, which are in parent coordinates, while this limit comes
     * from the screen size.
     */
    private int screenHeight; //可拖动区域的最大底部位置
    private int downY; // 按下时的y坐标
    private int lastY;

    private int lastTop;
    private int lastBottom;


    private void init() {
        screenHeight = ScreenUtils.getScreenHeight() - ScreenUtils.dp2px(80.0F);
        lastBottom = ScreenUtils.dp2px(200.0F);

        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // lastTop starts at 0, so nothing is restored until a drag has put the top below
                // the parent's top edge.
                if(lastTop != 0 && lastBottom != 0){
                    layout(getLeft(), lastTop, getRight(), lastBottom);
                }
            }
        });

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = (int) event.getRawY();

                downY = (int) event.getRawY();
                // 不 break，按下时继续执行移动逻辑
            case MotionEvent.ACTION_MOVE:
                // On ACTION_DOWN lastY has just been set, so dy is 0 and this only records the
                // current bounds. On moves, dy is the raw finger travel since the last event.
                int dy = (int) event.getRawY() - lastY;

                int top = getTop() + dy;
                int bottom = getBottom() + dy;

                if (top < 0) {
                    top = 0;
                    bottom = top + getHeight();
                }

                // Example: with a height of 100 and a limit of 1500, a move that gives bottom 1540
                // is clamped to bottom 1500 and top 1400.
                if (bottom > screenHeight) {
                    bottom = screenHeight;
                    top = bottom - getHeight();
                }

                lastTop = top;
                lastBottom = bottom;

                layout(getLeft(), top, getRight(), bottom);

                lastY = (int) event.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                // 当抬起的位置与按下的位置相差超过10像素时，不触发点击事件
                if (Math.abs((int) event.getRawY() - downY) > 10) {
                    return true;
                }
                break;

            default:
                break;
        }

        return super.onTouchEvent(event);
    }
}
