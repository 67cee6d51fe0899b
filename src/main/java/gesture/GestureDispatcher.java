/*
 * Takes a view's touch events and routes the gestures recognized by GestureDetector and
 * ScaleGestureDetector to registered ChartRenderer targets. For each gesture, targets are tried in
 * the order they were added. The first target that has a callback and whose bounds contain the
 * touch point gets the event, and the rest are not asked. Detectors are created lazily in
 * addTarget. onTouch feeds the scale detector before the gesture detector, then tells targets that
 * the gesture ended on lift or cancel.
 */
package gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import app.renderer.ChartRenderer;

public class GestureDispatcher implements View.OnTouchListener {
    private Context context;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;
    /**
     * When bounds overlap, insertion order decides which target wins.
     */
    private List<ChartRenderer> targets = new ArrayList<>();

    public GestureDispatcher(Context context) {
        this.context = context;
    }

    /**
     * Tap, down, show-press and long-press handlers pass points relative to the target. For
     * example, a tap at x 150 on a target whose left edge is 100 arrives as 50.
     */
    private GestureDetector.OnGestureListener createGestureListener() {
        return new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (ChartRenderer target : GestureDispatcher.this.targets) {
                    if (target.getGestureCallback() != null && GestureDispatcher.this.hitTest(e, target)) {
                        return target.getGestureCallback().onSingleTapConfirmed(e.getX() - target.getBounds().left, e.getY() - target.getBounds().top);
                    }
                }
                return false;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                for (ChartRenderer target : GestureDispatcher.this.targets) {
                    if (target.getGestureCallback() != null && GestureDispatcher.this.hitTest(e, target)) {
                        return target.getGestureCallback().onDoubleTap(e.getX() - target.getBounds().left, e.getY() - target.getBounds().top);
                    }
                }
                return false;
            }

            @Override
            public boolean onDown(MotionEvent e) {
                for (ChartRenderer target : GestureDispatcher.this.targets) {
                    if (target.getGestureCallback() != null && GestureDispatcher.this.hitTest(e, target)) {
                        return target.getGestureCallback().onDown(e.getX() - target.getBounds().left, e.getY() - target.getBounds().top);
                    }
                }
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e) {
                for (ChartRenderer target : GestureDispatcher.this.targets) {
                    if (target.getGestureCallback() != null && GestureDispatcher.this.hitTest(e, target)) {
                        target.getGestureCallback().onShowPress(e.getX() - target.getBounds().left, e.getY() - target.getBounds().top);
                        return;
                    }
                }
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                for (ChartRenderer target : GestureDispatcher.this.targets) {
                    // Scroll and fling hit-test the first down event e1, so a drag that leaves the
                    // target still goes to it. They pass raw distances or velocities, not
                    // positions.
                    if (target.getGestureCallback() != null && GestureDispatcher.this.hitTest(e1, target)) {
                        return target.getGestureCallback().onScroll(distanceX, distanceY);
                    }
                }
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                for (ChartRenderer target : GestureDispatcher.this.targets) {
                    if (target.getGestureCallback() != null && GestureDispatcher.this.hitTest(e, target)) {
                        target.getGestureCallback().onLongPress(e.getX() - target.getBounds().left, e.getY() - target.getBounds().top);
                        return;
                    }
                }
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                for (ChartRenderer target : GestureDispatcher.this.targets) {
                    if (target.getGestureCallback() != null && GestureDispatcher.this.hitTest(e1, target)) {
                        return target.getGestureCallback().onFling(velocityX, velocityY);
                    }
                }
                // When no target matches, fling still returns true, unlike the other handlers.
                return true;
            }
        };
    }

    private boolean hitTest(MotionEvent e, ChartRenderer renderer) {
        return renderer.getBounds().contains(e.getX(), e.getY());
    }

    private boolean hitTestScale(ScaleGestureDetector detector, ChartRenderer renderer) {
        return renderer.getBounds().contains(detector.getFocusX(), detector.getFocusY());
    }

    private ScaleGestureDetector.OnScaleGestureListener createScaleListener() {
        return new ScaleGestureDetector.OnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                // Each axis gets the ratio of current to previous span, and stays 1 when the
                // previous span is zero to avoid dividing by it. For example, x spans of 200 then
                // 250 give scaleX 1.25.
                float scaleX = 1.0f;
                float scaleY = 1.0f;
                if (detector.getPreviousSpanX() > 0.0f) {
                    scaleX = detector.getCurrentSpanX() / detector.getPreviousSpanX();
                }
                if (detector.getPreviousSpanY() > 0.0f) {
                    scaleY = detector.getCurrentSpanY() / detector.getPreviousSpanY();
                }
                for (ChartRenderer target : GestureDispatcher.this.targets) {
                    // The scale target is chosen by the focus point between the fingers, not by a
                    // single touch point.
                    if (target.getGestureCallback() != null && GestureDispatcher.this.hitTestScale(detector, target)) {
                        return target.getGestureCallback().onScale(scaleX, scaleY);
                    }
                }
                return false;
            }

            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                for (ChartRenderer target : GestureDispatcher.this.targets) {
                    if (target.getGestureCallback() != null && GestureDispatcher.this.hitTestScale(detector, target)) {
                        return target.getGestureCallback().onScaleBegin(detector.getFocusX() - target.getBounds().left, detector.getFocusY() - target.getBounds().top);
                    }
                }
                return false;
            }

            // Nothing is forwarded on scale end; targets hear onGestureEnd only on up or cancel.
            @Override
            public void onScaleEnd(ScaleGestureDetector detector) {
            }
        };
    }

    /**
     * Each detector is built once, the first time a target enables it, and later targets reuse it.
     * Dispatch does not re-check the flags, so once a detector exists, a target that did not
     * enable it still receives its gestures.
     */
    public void addTarget(ChartRenderer target) {
        if (target.isGestureEnabled() && this.gestureDetector == null) {
            this.gestureDetector = new GestureDetector(this.context, createGestureListener());
        }
        if (target.isScaleEnabled() && this.scaleDetector == null) {
            this.scaleDetector = new ScaleGestureDetector(this.context, createScaleListener());
        }
        this.targets.add(target);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ScaleGestureDetector scaleGestureDetector = this.scaleDetector;
        if (scaleGestureDetector != null) {
            // The scale detector sees every event first, so it tracks pointers even while the
            // gesture detector is active.
            scaleGestureDetector.onTouchEvent(event);
            // A running scale gesture consumes the event.
            if (this.scaleDetector.isInProgress()) {
                return true;
            }
        }
        GestureDetector gestureDetector = this.gestureDetector;
        // When a gesture detector exists its result is returned after the onGestureEnd loop
        // below has run.
        boolean handled = false;
        if (gestureDetector != null) {
            handled = gestureDetector.onTouchEvent(event);
        }
        // Action 1 is ACTION_UP and 3 is ACTION_CANCEL. Every target with a callback gets
        // onGestureEnd, whether or not the touch was inside its bounds.
        if (event.getAction() == 3 || event.getAction() == 1) {
            for (ChartRenderer target : this.targets) {
                if (target.getGestureCallback() != null) {
                    target.getGestureCallback().onGestureEnd();
                }
            }
        }
        return handled;
    }
}
