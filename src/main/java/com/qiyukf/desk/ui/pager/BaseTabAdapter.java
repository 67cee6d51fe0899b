/*
 * Keeps one TabFragment per page in a fixed-size array, filled by subclasses, and tracks the index
 * of the current one. selectTab moves the current marker: the previous fragment gets
 * setCurrent(false) and the new one gets setCurrent(true), which fire TabFragment's onLeave and
 * onCurrent. Clicks and double taps from PagerTabLayout are forwarded to the fragment at that
 * index. The first finishUpdate marks the starting fragment as current.
 */
package com.qiyukf.desk.ui.pager;

import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Pager adapter that holds one {@link TabFragment} per tab and tracks the current one.
 */

public abstract class BaseTabAdapter extends FragmentStatePagerAdapter implements PagerTabLayout.OnTabClickListener,
        PagerTabLayout.OnTabDoubleTapListener {
    protected int currentPosition = 0;
    /**
     * Its length is fixed at pageCount; empty slots stay null.
     */
    protected TabFragment[] fragments;
    protected final Context context;
    private final ViewPager pager;
    /**
     * Makes the first finishUpdate post the initial setCurrent(true) only once.
     */
    private transient boolean initialized = false;
    protected FragmentManager fragmentManager;

    public BaseTabAdapter(FragmentManager fm, int pageCount, Context context, ViewPager pager) {
        super(fm);
        fragmentManager = fm;
        this.fragments = new TabFragment[pageCount];
        this.context = context;
        this.pager = pager;
        this.currentPosition = 0;
    }

    /**
     * Out-of-range indexes, such as -1 or fragments.length, yield null instead of throwing.
     */
    private TabFragment getFragmentSafe(int position) {
        if (position < 0 || position >= fragments.length) {
            return null;
        }
        return fragments[position];
    }

    /**
     * Clears the previous fragment's flag before selectTab sets the new one; if that slot is
     * empty, only the index moves.
     */
    private void switchCurrent(int index) {
        if (index == currentPosition) {
            return;
        }
        TabFragment prevFragment = getFragmentSafe(currentPosition);
        currentPosition = index;
        if (null == prevFragment) {
            return;
        }
        prevFragment.setCurrent(false);
    }

    @Override
    public void onTabClicked(int position) {
        TabFragment fragment = getFragmentSafe(position);
        if (fragment == null) {
            return;
        }
        fragment.onCurrentTabClicked();
    }

    @Override
    public void onTabDoubleTapped(int position) {
        TabFragment fragment = getFragmentSafe(position);
        if (fragment == null) {
            return;
        }
        fragment.onCurrentTabDoubleTap();
    }

    @Override
    public TabFragment getItem(int position) {
        return fragments[position];
    }

    /**
     * After the first update, marks the fragment at the current position as current.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        super.finishUpdate(container);
        if (!initialized) {
            initialized = true;
            // The Handler is bound to the calling thread's looper, so the flag is set after this
            // update pass returns.
            new Handler().post(new Runnable() {
                public void run() {
                    getItem(currentPosition).setCurrent(true);
                }
            });
        }
    }

    public void selectTab(int index) {
        TabFragment fragment = getFragmentSafe(index);
        if (fragment == null) {
            return;
        }
        switchCurrent(index);

        fragment.setCurrent(true);
    }
}
