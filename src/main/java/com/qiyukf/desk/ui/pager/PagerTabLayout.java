/*
 * Inflates one tab view per TabData into a horizontal row and keeps the selected tab's title and
 * icon in step with a ViewPager. setViewPager stores the pager and the data, then populateTabs
 * rebuilds the children and registers the layout as each TabData's badge and update listener.
 * Child index, TabData index and page index are the same number throughout. A click switches the
 * page, or on the tab already shown notifies the click listener, and a double tap notifies the
 * double-tap listener. The host forwards the pager's page events, and onPageSelected re-marks the
 * selected tab and scrolls a HorizontalScrollView parent.
 */
package com.qiyukf.desk.ui.pager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.qiyukf.desk.R;
import app.util2.ChatMessageHelper;
import app.annotation.FieldTag;
import com.qiyukf.common.util.inject.ViewInjector;
import util2.ScreenUtil;

/**
 * Row of tabs bound to a {@link ViewPager}.
 * <p>
 * Bind the pager and the tab data by means of
 * {@link PagerTabLayout#setViewPager(ViewPager, TabData[])}.
 *
 * @see androidx.viewpager.widget.PagerTabStrip
 */
public class PagerTabLayout extends LinearLayout implements ViewPager.OnPageChangeListener,
        TabData.BadgeListener, TabData.TabUpdateListener {

    public interface OnTabClickListener {
        /**
         * Invoked when the user clicks the tab that is already selected.
         */
        void onTabClicked(int page);
    }

    public interface OnTabDoubleTapListener {
        /**
         * Invoked when the user double-taps a tab.
         */
        void onTabDoubleTapped(int page);
    }

    /**
     * Views of one tab, stored as that tab's tag. title is dereferenced without a check, while
     * icon and badge are null-checked so a layout may omit them.
     */
    private static class TabViewHolder {
        @FieldTag(R.id.tab_select_title)
        private TextView title;
        @FieldTag(R.id.tab_item_badge)
        private TextView badge;
        @FieldTag(R.id.tab_select_icon)
        private ImageView icon;
    }

    private OnTabClickListener tabClickListener = null;
    private OnTabDoubleTapListener doubleTapListener = null;

    private int tabLayoutRes;
    /**
     * Set from scroll callbacks and from the first layout pass, and kept across SavedState.
     */
    private int currentPosition = 0;
    private ViewPager viewPager;
    private LayoutParams equalWidthParams;
    /**
     * The fixed width is one third of ScreenUtil.getScreenWidth() plus one, e.g. 361 for 1080;
     * setChooseTabView uses the same step to compute scroll offsets.
     */
    private LayoutParams fixedWidthParams;
    private TabData[] tabDatas;

    /**
     * 0 by default, in which case the tabs share the row width equally.
     */
    private int tabMode;

    public PagerTabLayout(Context context) {
        this(context, null);
    }

    public PagerTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagerTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Runs before any tab exists, so tabMode and tabLayoutRes are set by the time populateTabs
        // inflates.
        readAttributes(attrs);
        setWillNotDraw(false);
        setOrientation(HORIZONTAL);
        equalWidthParams = new LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f);
        fixedWidthParams = new LayoutParams(ScreenUtil.getScreenWidth() / 3
                + 1, LayoutParams.MATCH_PARENT, 1.0f);
    }

    private void addTabView(final int position, View tab) {
        tab.setFocusable(true);
        tab.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // A tap on another tab, or on the current one when no click listener is set,
                // selects that page without animation. For example, tapping tab 2 while page 2
                // shows and a listener is set calls onTabClicked(2).
                if (viewPager.getCurrentItem() != position || tabClickListener == null) {
                    viewPager.setCurrentItem(position, false);
                } else {
                    tabClickListener.onTabClicked(position);
                }
            }
        });
        // tab mode 1: fixed-width tabs for a scrollable row
        if (tabMode == 1) {
            addView(tab, position, fixedWidthParams);
        } else {
            addView(tab, position, equalWidthParams);
        }
    }

    /**
     * Touches go to a per-tab GestureDetector; when onTouch returns true, the view's own touch
     * handling, and with it the click listener, is skipped for that event.
     */
    private void attachGestureListener(final int position, View tab) {
        final GestureDetector g = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (doubleTapListener != null) {
                    doubleTapListener.onTabDoubleTapped(position);
                }

                return true;
            }
        });

        tab.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return g.onTouchEvent(event);
            }
        });
    }

    private void createTab(int position, int iconRes, String title) {

        // Inflated with no parent, so the layout params come from addTabView.
        View tab = LayoutInflater.from(getContext()).inflate(tabLayoutRes, null);

        TabViewHolder holder = new TabViewHolder();
        ViewInjector.inject(holder, tab);
        tab.setTag(holder);
        if (holder.icon != null && iconRes != 0) {
            holder.icon.setImageResource(iconRes);
        }
        holder.title.setText(title);

        addTabView(position, tab);
        attachGestureListener(position, tab);
    }

    private void readAttributes(AttributeSet attrs) {
        TypedArray attributeArray = getResources().obtainAttributes(attrs,
                R.styleable.PagerTabLayout);
        // index 1: tab mode, index 0: tab item layout
        Log.i("111111111", "" + attributeArray.getInt(1, 0));
        tabMode = attributeArray.getInt(1, 0);
        tabLayoutRes = attributeArray
                .getResourceId(0, R.layout.pager_tab_item);
        // The TypedArray must be recycled after reading.
        attributeArray.recycle();
    }

    private void populateTabs() {
        // Clears the old tabs so that a second setViewPager rebuilds the row instead of appending
        // to it.
        this.removeAllViews();
        int index = 0;
        for (TabData tabData : tabDatas) {
            tabData.setBadgeListener(this);
            tabData.setTabUpdateListener(this);
            createTab(index++, tabData.getIconRes(), tabData.getTitle());
        }
        // Selection is applied after the first layout, when tab widths exist for scrolling; the
        // listener then removes itself so it runs once.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            @SuppressLint("NewApi")
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                currentPosition = viewPager.getCurrentItem();
                setChooseTabView(currentPosition);
            }
        });
    }

    /**
     * Scrolling happens only when the direct parent is a HorizontalScrollView. With step w, a
     * middle tab p scrolls to (p-1)*w, leaving one tab to its left; the last tab scrolls to
     * (p-2)*w and the first tab to 0. With five tabs and w = 361, tab 3 and tab 4 both give 722.
     */
    private void setChooseTabView(int position) {
        if (getParent() != null && getParent() instanceof HorizontalScrollView) {
            HorizontalScrollView horizontalScrollView = (HorizontalScrollView) getParent();
            if (position == tabDatas.length - 1) {
                horizontalScrollView.smoothScrollTo(
                        (ScreenUtil.getScreenWidth() / 3 + 1) * (position - 2), 0);
            } else if (position == 0) {
                horizontalScrollView.smoothScrollTo(0, 0);
            } else {
                horizontalScrollView.smoothScrollTo(
                        (position - 1) * (ScreenUtil.getScreenWidth() / 3 + 1), 0);
            }
        }

        // Every child is marked, so exactly one title is selected when position is a valid index.
        for (int i = 0, count = getChildCount(); i < count; i++) {
            TabViewHolder holder = (TabViewHolder) getChildAt(i).getTag();
            boolean isSelected = i == position;
            holder.title.setSelected(isSelected);
            if (holder.icon != null) {
                holder.icon.setSelected(isSelected);
            }
        }
    }

    /**
     * Tabs come from tabDatas, not from the adapter, so clicking child i selects page i.
     */
    public void setViewPager(ViewPager viewPager, TabData[] tabDatas) {
        this.viewPager = viewPager;
        this.tabDatas = tabDatas;
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        populateTabs();
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int position, float arg1, int arg2) {
        // Holds the left page's index during a swipe.
        currentPosition = position;
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        setChooseTabView(position);
    }

    /**
     * Only the saved index is restored; the state must be a SavedState produced by
     * onSaveInstanceState.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        currentPosition = savedState.currentPosition;
        requestLayout();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.currentPosition = currentPosition;
        return savedState;
    }

    public void setOnTabClickListener(OnTabClickListener tabClickListener) {
        this.tabClickListener = tabClickListener;
    }

    public void setOnTabDoubleTapListener(OnTabDoubleTapListener doubleTapListener) {
        this.doubleTapListener = doubleTapListener;
    }

    @Override
    public void onBadgeChanged(TabData appTabData) {
        for (int i = 0; i < tabDatas.length; i++) {
            // Tabs are matched by identity, and i is used as the child index, so the children must
            // follow tabDatas order as populateTabs builds them. A count of zero or less hides the
            // badge; otherwise the text comes from ChatMessageHelper.formatBadgeCount.
            if (tabDatas[i] == appTabData) {
                TextView badge = ((TabViewHolder) getChildAt(i).getTag()).badge;
                if (badge == null) {
                    return;
                }
                if (appTabData.getBadgeCount() <= 0) {
                    badge.setVisibility(View.GONE);
                } else {
                    badge.setText(ChatMessageHelper.formatBadgeCount(appTabData.getBadgeCount()));
                    badge.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public void onTabUpdated(TabData appTabData) {
        // Any TabData's notifyUpdate sends the pager back to page 0 with the default animation,
        // whichever tab changed.
        if (viewPager != null && viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
        }
    }

    public void setTabText(int index, String text) {
        View childView = getChildAt(index);
        // getChildAt returns null for an out-of-range index, so such calls do nothing; the TabData
        // title is left unchanged.
        if (childView != null && childView.getTag() != null) {
            TabViewHolder holder = (TabViewHolder) childView.getTag();
            holder.title.setText(text);
        }
    }

    static class SavedState extends BaseSavedState {

        int currentPosition;

        public SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Fields are read in the order writeToParcel writes them: super state first, then
            // currentPosition.
            currentPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(currentPosition);
        }

        /**
         * Required by Parcelable so that the framework can rebuild a SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

}
