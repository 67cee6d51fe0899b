package com.qiyukf.desk.widget.pulltorefresh;

/**
 * Content of a PullToRefreshLayout: says whether it sits at its top (pull down refreshes) or at
 * its end (pull up loads more).
 */
public interface Pullable {

    boolean canPullDown();

    boolean canPullUp();
}
