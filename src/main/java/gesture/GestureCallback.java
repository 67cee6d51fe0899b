/*
 * Base callback with default answers for gestures routed by GestureDispatcher. Subclasses override
 * only the gestures they need and receive points relative to their renderer's bounds.
 */
package gesture;

public class GestureCallback {
    public boolean onSingleTapConfirmed(float x, float y) {
        return false;
    }

    public boolean onDoubleTap(float x, float y) {
        return false;
    }

    /**
     * Returning true lets onTouch report the down event as handled, so the view keeps receiving
     * the rest of the gesture.
     */
    public boolean onDown(float x, float y) {
        return true;
    }

    public boolean onScale(float scaleX, float scaleY) {
        return false;
    }

    public boolean onScaleBegin(float x, float y) {
        return false;
    }

    public void onShowPress(float x, float y) {
    }

    public boolean onScroll(float distanceX, float distanceY) {
        return false;
    }

    public void onLongPress(float x, float y) {
    }

    public boolean onFling(float velocityX, float velocityY) {
        return false;
    }

    public void onGestureEnd() {
    }
}
