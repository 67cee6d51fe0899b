/*
 * Gesture listener that turns a fling into WheelView.fling, passing only the vertical velocity and
 * ignoring the horizontal speed and both motion events. Returning true marks each fling as
 * consumed by the wheel.
 */
package app.wheel;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.qiyukf.desk.video.pickerView.view.WheelView;

public final class WheelFlingListener extends GestureDetector.SimpleOnGestureListener {
    private final WheelView wheelView;

    /**
     * Instantiates a new wheel fling listener.
     *
     * @param wheelView the wheel view
     */
    public WheelFlingListener(WheelView wheelView) {
        this.wheelView = wheelView;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        wheelView.fling(velocityY);
        return true;
    }
}
