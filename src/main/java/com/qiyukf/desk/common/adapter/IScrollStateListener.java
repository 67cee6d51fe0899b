/*
 * Callbacks for a list item: one when scrolling stops, one to release resources.
 */
package com.qiyukf.desk.common.adapter;

public interface IScrollStateListener {

    /**
     * 滑动停止状态
     */
    void onImmutable();

    /**
     * 回收
     */
    void reclaim();
}
