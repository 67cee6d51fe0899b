/*
 * A callback for three image gestures: a downward fling, a long press and a confirmed single tap.
 */
package com.qiyukf.desk.ui.imageview;

public interface ImageGestureListener {
    void onImageGestureFlingDown();

    void onImageGestureLongPress();

    void onImageGestureSingleTapConfirmed();
}
