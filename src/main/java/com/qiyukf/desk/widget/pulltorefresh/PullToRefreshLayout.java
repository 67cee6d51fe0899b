package com.qiyukf.desk.widget.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;

/**
 * Wraps one content view (a Pullable such as PullableListView). Pulling the content down past a
 * threshold while it sits at its top calls onRefresh; pulling it up at its end calls onLoadMore.
 * The content stays moved, with a state line above or below it, until the caller reports the end
 * with refreshFinish or loadMoreFinish (SUCCEED, or any other value for a failure).
 */
public class PullToRefreshLayout extends FrameLayout {

    public static final int SUCCEED = 0;

    public interface OnRefreshListener {

        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private static final int IDLE = 0;
    private static final int PULLING_DOWN = 1;
    private static final int PULLING_UP = 2;
    private static final int REFRESHING = 3;
    private static final int LOADING = 4;

    /** How long the result line stays before the content moves back. */
    private static final long RESULT_DELAY = 500;

    private final TextView headerView;

    private final TextView footerView;

    private final int threshold;

    private final int touchSlop;

    private OnRefreshListener listener;

    private int state = IDLE;

    private float downY;

    private float distance;

    private final Runnable resetTask = this::reset;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        threshold = getResources().getDimensionPixelSize(R.dimen.pull_to_refresh_threshold);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerView = createStateView(Gravity.TOP);
        footerView = createStateView(Gravity.BOTTOM);
    }

    private TextView createStateView(int gravity) {
        TextView view = new TextView(getContext());
        view.setGravity(Gravity.CENTER);
        view.setTextColor(getResources().getColor(R.color.pull_to_refresh_text, null));
        view.setVisibility(GONE);
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, threshold, gravity));
        return view;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public boolean isRefreshing() {
        return state == REFRESHING;
    }

    /**
     * True while a refresh or a load-more runs, until its end is reported (refreshFinish or
     * loadMoreFinish).
     */
    public boolean isLoading() {
        return state == REFRESHING || state == LOADING;
    }

    /**
     * Shows the refreshing state and calls onRefresh, as a pull would.
     */
    public void autoRefresh() {
        if (state == IDLE) {
            startRefresh(REFRESHING);
        }
    }

    public void startRefresh() {
        autoRefresh();
    }

    public void refreshFinish(int result) {
        finish(REFRESHING, headerView, result == SUCCEED ? R.string.pull_to_refresh_succeed : R.string.pull_to_refresh_fail);
    }

    public void finishRefresh(int result) {
        refreshFinish(result);
    }

    public void finishRefreshing(int result) {
        refreshFinish(result);
    }

    public void setRefreshState(int result) {
        refreshFinish(result);
    }

    public void loadMoreFinish(int result) {
        finish(LOADING, footerView, result == SUCCEED ? R.string.pull_to_load_succeed : R.string.pull_to_load_fail);
    }

    public void loadmoreFinish(int result) {
        loadMoreFinish(result);
    }

    public void finishLoadMore(int result) {
        loadMoreFinish(result);
    }

    public void setLoadMoreState(int result) {
        loadMoreFinish(result);
    }

    private void finish(int busyState, TextView stateView, int textId) {
        if (state != busyState) {
            return;
        }
        stateView.setText(textId);
        removeCallbacks(resetTask);
        postDelayed(resetTask, RESULT_DELAY);
    }

    private View content() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child;
            }
        }
        return null;
    }

    private boolean canPullDown(View content) {
        if (content instanceof Pullable) {
            return ((Pullable) content).canPullDown();
        }
        return !content.canScrollVertically(-1);
    }

    private boolean canPullUp(View content) {
        return content instanceof Pullable && ((Pullable) content).canPullUp();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return startsPull(ev);
    }

    /**
     * Follows a gesture while no pull runs: true once it moves past the touch slop in a direction
     * the content can be pulled.
     */
    private boolean startsPull(MotionEvent ev) {
        View content = content();
        if (content == null || state >= REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                state = IDLE;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - downY;
                if (dy > touchSlop && canPullDown(content)) {
                    state = PULLING_DOWN;
                    downY = ev.getY();
                    return true;
                }
                if (dy < -touchSlop && canPullUp(content)) {
                    state = PULLING_UP;
                    downY = ev.getY();
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (state != PULLING_DOWN && state != PULLING_UP) {
            // Content that takes no touches leaves the gesture here.
            return state >= REFRESHING || startsPull(ev) || ev.getActionMasked() == MotionEvent.ACTION_DOWN;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // The content follows the finger at half its speed, only in the pulled direction.
                float dy = (ev.getY() - downY) / 2;
                distance = state == PULLING_DOWN ? Math.max(0, dy) : Math.min(0, dy);
                showPull();
                return true;
            case MotionEvent.ACTION_UP:
                if (state == PULLING_DOWN && distance >= threshold) {
                    startRefresh(REFRESHING);
                } else if (state == PULLING_UP && -distance >= threshold) {
                    startRefresh(LOADING);
                } else {
                    reset();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                reset();
                return true;
            default:
                return true;
        }
    }

    private void showPull() {
        View content = content();
        boolean down = state == PULLING_DOWN;
        TextView stateView = down ? headerView : footerView;
        stateView.setVisibility(VISIBLE);
        if (down) {
            stateView.setText(distance >= threshold ? R.string.pull_to_refresh_release : R.string.pull_to_refresh_pull);
        } else {
            stateView.setText(-distance >= threshold ? R.string.pull_to_load_release : R.string.pull_to_load_pull);
        }
        content.setTranslationY(distance);
    }

    private void startRefresh(int busyState) {
        removeCallbacks(resetTask);
        state = busyState;
        boolean refresh = busyState == REFRESHING;
        TextView stateView = refresh ? headerView : footerView;
        stateView.setText(refresh ? R.string.pull_to_refresh_refreshing : R.string.pull_to_load_loading);
        stateView.setVisibility(VISIBLE);
        View content = content();
        if (content != null) {
            content.setTranslationY(refresh ? threshold : -threshold);
        }
        if (listener != null) {
            if (refresh) {
                listener.onRefresh(this);
            } else {
                listener.onLoadMore(this);
            }
        }
    }

    private void reset() {
        state = IDLE;
        distance = 0;
        headerView.setVisibility(GONE);
        footerView.setVisibility(GONE);
        View content = content();
        if (content != null) {
            content.setTranslationY(0);
        }
    }
}
