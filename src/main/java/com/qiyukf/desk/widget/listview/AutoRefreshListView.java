/*
 * Adds loading at both ends of a ListView: one refresh layout is inflated twice, as a header and a
 * footer that cannot be selected, and either its first child or an animated image shows progress.
 * Touch handling drives the top: a drag that ends lower than it began while the header is visible
 * asks the listener to refresh from the start. When start refresh is off, the header's top padding
 * stretches with the finger instead. A scroll listener drives the bottom when scrolling stops with
 * the footer in view, unless mode is START. Callers report results through onRefreshComplete or
 * onRefreshFailed, which reset the state, update the refreshable flags and restore the scroll
 * position.
 */
package com.qiyukf.desk.widget.listview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.qiyukf.desk.R;

import java.util.ArrayList;
import java.util.List;

public class AutoRefreshListView extends ListView {

    /**
     * onRefreshFromStart is called from onTouchEnd after a pull at the top, and onRefreshFromEnd
     * from onRefresh when scrolling settles at the bottom.
     */
    public interface OnRefreshListener {

        void onRefreshFromStart();

        void onRefreshFromEnd();
    }

    /**
     * mode limits the loads a user can start: START blocks the bottom load and END blocks the top
     * one. currentMode records the side of the running or last load.
     */
    public enum Mode {

        START,
        END,
        BOTH,
    }

    /**
     * REFRESHING is also set while a finger is down over the visible header, which keeps the idle
     * scroll check from firing.
     */
    public enum State {

        REFRESHING,
        RESET,
    }

    /**
     * Top in pixels of the first data row when a load was triggered, so onRefreshComplete can put
     * that row back at the same height.
     */
    private int offsetY;
    /**
     * True from the first touch event of a gesture until onTouchEnd, so historyStartY keeps the
     * gesture's first y.
     */
    boolean isTouchMove = false;
    private ImageView ysfIvRefreshLoadingAnim;
    private AnimationDrawable animationDrawable;

    private OnRefreshListener refreshListener;

    /**
     * Every scroll callback goes to these in insertion order; the first entry is the internal
     * refresh trigger added by init.
     */
    private List<OnScrollListener> scrollListeners = new ArrayList<OnScrollListener>();

    private ViewGroup refreshHeader;
    private ViewGroup refreshFooter;

    private State state = State.RESET;

    private Mode mode = Mode.START;

    private Mode currentMode = Mode.START;

    private boolean refreshableStart = true;

    private boolean refreshableEnd = true;

    /**
     * Kept apart from state because onTouchBegin overwrites state; onTouchEnd uses this flag to
     * decide which state to restore.
     */
    private boolean refreshing = false;

    /**
     * Finger y at ACTION_DOWN; onTouchBegin measures later y values against it.
     */
    private int moveStartY = 0;
    /**
     * Set while pulling at the top with start refresh off; startY is where that pull began and
     * anchors the header padding.
     */
    private boolean isBeingDragged = false;
    private int startY = 0;

    public AutoRefreshListView(Context context) {
        super(context);
        init(context);
    }

    public AutoRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AutoRefreshListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public AutoRefreshListView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void addRefreshView(Context context) {
        refreshHeader = (ViewGroup) View.inflate(context, R.layout.ysf_listview_refresh, null);
        ysfIvRefreshLoadingAnim = (ImageView) refreshHeader.findViewById(R.id.ysf_iv_refresh_loading_anim);
        // The loading image animates only if it is an AnimationDrawable. Otherwise
        // animationDrawable stays null and the layout's first child is shown instead.
        if (ysfIvRefreshLoadingAnim.getDrawable() instanceof AnimationDrawable) {
            animationDrawable = (AnimationDrawable) ysfIvRefreshLoadingAnim.getDrawable();
        }

        // The header and footer count in getHeaderViewsCount and getFooterViewsCount, which every
        // position check below relies on.
        addHeaderView(refreshHeader, null, false);
        // The footer uses the same layout, so getChildAt(0) reaches the same kind of progress view
        // at either end, but only the header's image feeds animationDrawable.
        refreshFooter = (ViewGroup) View.inflate(context, R.layout.ysf_listview_refresh, null);
        addFooterView(refreshFooter, null, false);
    }

    /**
     * 增加滚动监听
     */
    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    /**
     * 获取刷新Listener
     */
    public OnRefreshListener getRefreshListener() {
        return refreshListener;
    }

    /**
     * 完成刷新
     * @param count 指定whichSide上contentAdapter中新增的item数目
     * @param loaded 本次加载到的数据条数
     * @param perCount 每页数据量
     * @param whichSide 为true时在START方向完成刷新后恢复列表位置
     */
    public void onRefreshComplete(int count, int loaded, int perCount, boolean whichSide) {
        refreshing = false;
        state = State.RESET;
        resetRefreshView(count, loaded, perCount);
        // With whichSide false the refresh views are updated but the scroll position is left as
        // the adapter change leaves it.
        if (!whichSide) {
            return;
        }
        if (currentMode == Mode.START) {
            // Rows added at the top move the old first data row from getHeaderViewsCount to count
            // plus that number; with 20 new rows and one header, position 21 is put back at
            // offsetY so the content does not jump. Once start refresh is off, that row goes to
            // the top instead.
            setSelectionFromTop(count + getHeaderViewsCount(),
                    refreshableStart ? offsetY : 0);
        }
    }

    /**
     * 刷新失败：进度消失，列表保持原位
     */
    public void onRefreshFailed() {
        // Unlike onRefreshComplete, refreshableStart and refreshableEnd keep their values, so the
        // same side can load again.
        refreshing = false;
        state = State.RESET;
        updateRefreshView();
    }

    /**
     * 是否还能在START方向加载更多
     */
    public void setRefreshableStart(boolean refreshableStart) {
        this.refreshableStart = refreshableStart;
        updateRefreshView();
    }

    /**
     * 开始刷新
     * @param whichSide 哪一头（START/END）开始刷新
     */
    public void onRefreshStart(Mode whichSide) {
        // Shows progress for a load the caller starts itself; no listener method is called here.
        state = State.REFRESHING;
        currentMode = whichSide;
        refreshing = true;
        updateRefreshView();
    }

    /**
     * 触摸事件
     * @param event
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Below Honeycomb, an ArrayIndexOutOfBoundsException from touch handling is caught and the
        // event reported as unhandled.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            try {
                return onTouchEventInternal(event);
            } catch (ArrayIndexOutOfBoundsException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return onTouchEventInternal(event);
        }
    }

    /**
     * 去掉滚动监听
     */
    public void removeOnScrollListener(OnScrollListener listener) {
        scrollListeners.remove(listener);
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    /**
     * Use addOnScrollListener instead
     */
    @Override
    public void setOnScrollListener(OnScrollListener listener) {
        // Replacing the platform listener would cut off the dispatch set up in init, and with it
        // the bottom refresh trigger.
        throw new UnsupportedOperationException("Use addOnScrollListener instead!");
    }

    private void init(Context context) {
        addRefreshView(context);
        // Calls super because this class's own setOnScrollListener throws.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                for (OnScrollListener listener : scrollListeners) {
                    listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                for (OnScrollListener listener : scrollListeners) {
                    listener.onScrollStateChanged(view, scrollState);
                }
            }
        });
        initRefreshListener();
        state = State.RESET;
    }

    private void initRefreshListener() {
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Checks run only once scrolling settles and no load or touch has marked the state
                // REFRESHING.
                if (scrollState != OnScrollListener.SCROLL_STATE_IDLE) {
                    return;
                }
                if (state != State.RESET) {
                    return;
                }
                // True when the header row is on screen and the adapter has rows besides it;
                // onRefresh(true) then only records offsetY, since the start load itself fires in
                // onTouchEnd.
                boolean canRefreshStart =
                        getFirstVisiblePosition() < getHeaderViewsCount() && getCount() > getHeaderViewsCount();
                if (canRefreshStart) {
                    onRefresh(true);
                    return;
                }

                // The last position is the footer, so this holds once the footer comes into view.
                boolean canRefreshEnd =
                        getLastVisiblePosition() >= getCount() - 1;
                if (canRefreshEnd) {
                    onRefresh(false);
                }
            }
        });
    }

    /**
     * 移动到上/下一页
     * @param whichSide true - 上一页 , false - 下一页
     */
    private void onRefresh(boolean whichSide) {

        if (refreshListener == null) {
            return;
        }

        // 取出当前onTouchEvent执行前第一个Item在 AutoRefreshListView 中的y
        View headView = getChildAt(getHeaderViewsCount());
        if (headView != null) {
            offsetY = headView.getTop();
        }

        // 到达底部且允许加载下一页时，刷新下一页
        if (!whichSide && refreshableEnd && mode != Mode.START) {
            refreshListener.onRefreshFromEnd();
            currentMode = Mode.END;
            state = State.REFRESHING;
            refreshing = true;
        }
        updateRefreshView();
    }

    /**
     * 解析第一次的触摸事件
     * @param event 触摸事件
     */
    private void onTouchBegin(MotionEvent event) {
        // Marking REFRESHING while a finger is over the header blocks the idle scroll check until
        // onTouchEnd restores the state.
        if (getFirstVisiblePosition() < getHeaderViewsCount() && getCount() > getHeaderViewsCount()) {
            state = State.REFRESHING;
        }

        int firstPosition = getFirstVisiblePosition();
        // Only with start refresh off does a pull at the top stretch the header; startY is
        // recorded once, on the first event that meets this condition.
        if (!refreshableStart && firstPosition <= getHeaderViewsCount()) {
            if (!isBeingDragged) {
                isBeingDragged = true;
                startY = (int) event.getY();
            }
        }

        if (!isTouchMove) {
            historyStartY = (int) event.getY();
            isTouchMove = true;
        }

        // This also runs on every move, because onTouchMove calls this method; a finger more than
        // 50 pixels below its down position updates the progress view.
        int disDiff = (int) event.getY() - moveStartY;
        if (disDiff > 50) {
            updateRefreshView();
        }

    }

    /**
     * 解析放手事件
     * @param event 触摸事件
     */
    private void onTouchEnd(MotionEvent event) {
        isBeingDragged = false;
        // A pull counts only if the header is visible, data rows exist and the finger ends lower
        // than the gesture's first y.
        if (getFirstVisiblePosition() < getHeaderViewsCount() && getCount() > getHeaderViewsCount() && (int) event.getY()
                > historyStartY) {
            if (refreshableStart && mode != Mode.END && refreshListener != null) {
                refreshListener.onRefreshFromStart();
                currentMode = Mode.START;
                state = State.REFRESHING;
                refreshing = true;
            } else {
                refreshHeader.setPadding(0, 0, 0, 0);
                // Stays REFRESHING only if a load is still running, undoing the temporary state
                // set in onTouchBegin.
                state = refreshing ? State.REFRESHING : State.RESET;
                updateRefreshView();
            }
        } else {
            refreshHeader.setPadding(0, 0, 0, 0);
            state = refreshing ? State.REFRESHING : State.RESET;
            updateRefreshView();
        }
        if (isBeingDragged) {
            refreshHeader.setPadding(0, 0, 0, 0);
        }
        // Cleared so the next gesture records a fresh historyStartY.
        isTouchMove = false;
        isBeingDragged = false;
    }

    private boolean onTouchEventInternal(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Set before onTouchBegin so its distance check measures from this gesture's down
                // position.
                moveStartY = (int) event.getY();
                onTouchBegin(event);
                break;
            case MotionEvent.ACTION_MOVE:
                onTouchMove(event);
                break;
            case MotionEvent.ACTION_UP:
                onTouchEnd(event);
                break;
            case MotionEvent.ACTION_CANCEL:
                // Cancel is treated as a release, so padding and state are restored when a parent
                // takes over the gesture.
                onTouchEnd(event);
                break;
        }
        // Every event is still passed to ListView, so normal scrolling goes on.
        return super.onTouchEvent(event);
    }

    /**
     * 解析触摸事件
     * @param event 触摸事件
     */
    private void onTouchMove(MotionEvent event) {

        onTouchBegin(event);
        if (!isBeingDragged) {
            return;
        }

        final int distance = (int) (event.getY() - startY);
        // The header grows at half the finger's travel: a 120 pixel pull gives 60 pixels of top
        // padding, and moving above startY clamps it at 0.
        final int newViewHeight = Math.max(distance, 0) / 2;

        refreshHeader.setPadding(0, newViewHeight, 0, 0);
    }

    private void processAnim() {
        if (animationDrawable == null) {
            return;
        }
        // With more to load, the image stays INVISIBLE, keeping its space while animating; with
        // nothing left it is GONE and stopped.
        if (refreshableStart) {
            ysfIvRefreshLoadingAnim.setVisibility(View.INVISIBLE);
            if (animationDrawable != null) {
                animationDrawable.start();
            }
        } else {
            ysfIvRefreshLoadingAnim.setVisibility(View.GONE);
            if (animationDrawable != null) {
                animationDrawable.stop();
            }
        }
    }

    /**
     * 根据数据量，初始化刷新控件个状态
     * 如果refreshableStart为true则可以继续刷新。
     * 如果refreshableStart为false则代表了全部的数据已经加载完了，可以显示没有更多
     * @param count 新增的item数目
     * @param loaded 本次加载到的数据条数
     * @param perCount 每页数据量
     */
    private void resetRefreshView(int count, int loaded, int perCount) {

        if (currentMode == Mode.START) {
            // When the list holds only this batch, fewer than perCount items means no older data.
            // With 15 loaded and perCount 20, start refresh is turned off.
            if (getCount() == (getHeaderViewsCount() + count + getFooterViewsCount())) {
                refreshableStart = loaded >= perCount;
            } else {
                // When other rows already exist, any non-empty batch keeps start refresh on, and
                // an empty batch turns it off.
                refreshableStart = loaded > 0;
            }
        } else {
            // For END and BOTH loads, an empty batch stops further loads at the bottom.
            refreshableEnd = loaded > 0;
        }
        updateRefreshView();
    }

    /**
     * 根据刷新状态，更新刷新控件
     */
    private void updateRefreshView() {
        switch (state) {
            case REFRESHING: {
                // The animated image is used only for START and BOTH; an END load, or a header
                // without animation, shows the first child of that side's refresh view.
                if (animationDrawable != null && currentMode != Mode.END) {
                    ysfIvRefreshLoadingAnim.setVisibility(View.VISIBLE);
                    animationDrawable.start();
                } else {
                    getRefreshView().getChildAt(0).setVisibility(View.VISIBLE);
                }
                break;
            }
            case RESET: {
                // A START reset hides the header's first child; a reset after an END or BOTH load
                // hides the footer's.
                if (currentMode == Mode.START) {
                    if (null != animationDrawable) {
                        refreshHeader.getChildAt(0).setVisibility(View.GONE);
                        processAnim();
                    } else {
                        // INVISIBLE keeps the header's height while more can load; GONE collapses
                        // it once start refresh is off.
                        refreshHeader.getChildAt(0).setVisibility(refreshableStart ? View.INVISIBLE : View.GONE);
                    }
                } else {
                    refreshFooter.getChildAt(0).setVisibility(View.GONE);
                }
                break;
            }
        }
    }

    private ViewGroup getRefreshView() {
        // START and BOTH map to the header, END to the footer.
        switch (currentMode) {
            case START:
            case BOTH: {
                return refreshHeader;
            }
            case END: {
                return refreshFooter;
            }
        }
        return refreshHeader;
    }

    /**
     * Y of the first touch event of the current gesture; onTouchEnd compares the release y with it
     * to detect a downward pull.
     */
    float historyStartY = 0;
}
