/*
 * Image view the user drags around the screen. Moves follow the finger and are clamped
 * horizontally to the screen and vertically to a band kept edgeMargin clear of the top and of the
 * reduced screenHeight; on release the view snaps to the nearer side. The final bounds are saved
 * to PrefsStore as "left,top,right,bottom" and kept in the top, left, right and bottom fields,
 * which a global layout listener reapplies so a parent relayout does not move the view back. A
 * release within 10 px of the press point on both axes is passed to the base class so it can still
 * act as a click.
 */
package com.qiyukf.desk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatImageView;

import util2.ScreenUtil;

import app.session2.PrefsStore;

public class DragControlView extends AppCompatImageView {

    public DragControlView(Context context) {
        super(context);
        initBounds();
    }

    public DragControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBounds();
    }

    public DragControlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBounds();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * Raw touch position of the previous event, used to turn each move into a dx and dy.
     */
    private int lastTouchX;
    private int lastTouchY;
    private int screenWidth;
    // 屏幕高度减去底部预留区域
    private int screenHeight;
    /**
     * Last bounds set by a drag or a snap, reapplied on every global layout; top stays 0 until the
     * first touch, so nothing is reapplied before then.
     */
    private int top;
    private int bottom;
    private int right;
    private int left;
    /**
     * Gap of 60 dp kept above the view and below it relative to screenHeight, so the lowest
     * allowed bottom is the screen height minus 120 dp.
     */
    private int edgeMargin;
    /**
     * Raw press position, compared on release to tell a drag from a tap.
     */
    private int downRawX;
    private int downRawY;



    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            default:
                return super.onTouchEvent(event);
            // DOWN falls through to MOVE with dx and dy of 0, so a press alone clamps the view
            // back inside the bounds.
            case MotionEvent.ACTION_DOWN: {
                lastTouchY = (int) event.getRawY();
                lastTouchX = (int) event.getRawX();

                downRawY = (int) event.getRawY();
                downRawX = (int) event.getRawX();
                // 继续按移动处理
            }
            case MotionEvent.ACTION_MOVE: {
                int dy = (int) event.getRawY() - lastTouchY;
                int dx = (int) event.getRawX() - lastTouchX;

                int newTop = getTop() + dy;
                int newButtom = getBottom() + dy;
                int newLeft = getLeft() + dx;
                int newRight = getRight() + dx;
                //判断是否超出屏幕左边缘
                if (newLeft < 0) {
                    newLeft = 0;
                    newRight = newLeft + getWidth();
                }
                //判断是否超出屏幕右边缘
                if (newRight > screenWidth) {
                    newRight = screenWidth;
                    newLeft = newRight - getWidth();
                }
                //判断是否超出屏幕上边缘
                if (newTop < edgeMargin) {
                    newTop = edgeMargin;
                    newButtom = newTop + getHeight();
                }
                //判断是否超出屏幕下边缘
                if (newButtom > screenHeight - edgeMargin) {
                    newButtom = screenHeight - edgeMargin;
                    newTop = newButtom - getHeight();
                }
                // 设置拖动后的新位置
                bottom = newButtom;
                top = newTop;
                left = newLeft;
                right = newRight;
                this.layout(newLeft, newTop, newRight, newButtom);

                lastTouchY = (int) event.getRawY();
                lastTouchX = (int) event.getRawX();
                return super.onTouchEvent(event);
            }
            case MotionEvent.ACTION_UP: {
                int deltaY = Math.abs((int) event.getRawY() - downRawY);
                int deltaX = Math.abs((int) event.getRawX() - downRawX);

                int newRight;
                int newLeft;
                // Snaps to the side its current centre x is nearer to, relative to half the screen width.
                if (getX() + getWidth() / 2 > screenWidth / 2) {
                    newRight = screenWidth;
                    newLeft = newRight - getWidth();
                } else {
                    newLeft = 0;
                    newRight = newLeft + getWidth();
                }
                left = newLeft;
                right = newRight;
                this.layout(newLeft, getTop(), newRight, getBottom());

                // Saves the snapped bounds in the order left, top, right, bottom, for example
                // "0,300,150,450".
                String dragLocation = String.valueOf(newLeft) + "," + getTop() + "," + (newRight) + "," + getBottom();
                PrefsStore.setDragControlLocation(dragLocation);
                // A release more than 10 px from the press point on either axis is consumed as the
                // end of a drag; a smaller one goes to the base class, where it can fire a click.
                if (deltaY > 10 || deltaX > 10) {
                    break;
                }
                return super.onTouchEvent(event);
            }
        }
        return true;
    }

    private void initBounds() {
        // Bounds come from the screen size at construction and are not recomputed on later size
        // changes.
        screenHeight = ScreenUtil.getScreenHeight() - ScreenUtil.dpToPx(60);
        screenWidth = ScreenUtil.getScreenWidth();
        edgeMargin = ScreenUtil.dpToPx(60);
        bottom = ScreenUtil.dpToPx(200);
        final ViewTreeObserver observer = getViewTreeObserver();
        observer.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // Reapplies the stored bounds after each layout pass, which would otherwise put
                // the view back at the position its parent gives it.
                if (top != 0 && bottom != 0) {
                    layout(left, top, right, bottom);
                }
            }
        });
    }
}
