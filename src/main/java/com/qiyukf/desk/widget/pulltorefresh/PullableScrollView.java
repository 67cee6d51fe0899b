package com.qiyukf.desk.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * A ScrollView that lets its PullToRefreshLayout refresh at its top and load more at its bottom.
 */
public class PullableScrollView extends ScrollView implements Pullable {

    private boolean pullDownEnabled = true;

    private boolean pullUpEnabled = true;

    public PullableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPullEnabled(boolean pullDown, boolean pullUp) {
        this.pullDownEnabled = pullDown;
        this.pullUpEnabled = pullUp;
    }

    @Override
    public boolean canPullDown() {
        return pullDownEnabled && getScrollY() <= 0;
    }

    @Override
    public boolean canPullUp() {
        if (!pullUpEnabled) {
            return false;
        }
        View child = getChildAt(0);
        return child != null && getScrollY() >= child.getHeight() - getMeasuredHeight();
    }
}
