/*
 * Interface with three no-argument callbacks, start, stop and release, for implementers to define.
 */
package com.qiyukf.desk.widget.imageview;

public interface ImageTarget {

    void onStart();

    void onStop();

    void onRelease();

}
