package com.qiyukf.desk.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * A ListView that lets its PullToRefreshLayout refresh when it shows its first row from the top,
 * and load more when its last row is fully shown. Either direction can be switched off.
 */
public class PullableListView extends ListView implements Pullable {

    private boolean pullDownEnabled = true;

    private boolean pullUpEnabled = true;

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullEnabled(boolean pullDown, boolean pullUp) {
        this.pullDownEnabled = pullDown;
        this.pullUpEnabled = pullUp;
    }

    public void setLoadMoreState(boolean pullDown, boolean pullUp) {
        setPullEnabled(pullDown, pullUp);
    }

    @Override
    public boolean canPullDown() {
        if (!pullDownEnabled) {
            return false;
        }
        if (getCount() == 0 || getChildCount() == 0) {
            return true;
        }
        View first = getChildAt(0);
        return getFirstVisiblePosition() == 0 && first.getTop() >= getPaddingTop();
    }

    @Override
    public boolean canPullUp() {
        if (!pullUpEnabled || getCount() == 0 || getChildCount() == 0) {
            return false;
        }
        View last = getChildAt(getChildCount() - 1);
        return getLastVisiblePosition() == getCount() - 1 && last.getBottom() <= getHeight() - getPaddingBottom();
    }
}
