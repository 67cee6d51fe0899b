/*
 * A tab fragment that hosts its own ViewPager of child TabFragments plus a PagerTabLayout.
 * onActivityCreated calls findViews, which must assign pager and tabs, and then setupPager wires a
 * TabPagerAdapter built from getTabs to both. Lifecycle events (resume, pause, hidden changes,
 * destroy) set this fragment's current flag. onCurrent and onLeave pass the flag on to the child
 * on the pager's current page, skipping children not yet loaded or waiting for an activity result.
 * Page events from the pager are forwarded to the tab row.
 */
package com.qiyukf.desk.ui.pager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.viewpager.widget.ViewPager;

import com.qiyukf.desk.widget.ViewPagerFixed;

/**
 * A base fragment that configures the pager tabs.
 * <p>
 * <p>Subclasses need to override method {@link #getTabs()} so that the corresponding content fragments
 * can be presented.
 */
public abstract class BaseTabFragment extends TabFragment implements ViewPager.OnPageChangeListener {

    protected ViewPagerFixed pager;
    protected TabPagerAdapter adapter;
    protected PagerTabLayout tabs;

    protected abstract TabData[] getTabs();

    /**
     * Re-enters showFragment, so the 100 ms retries repeat until the fragment is added.
     */
    private void showFragmentDelayed(int index) {
        showFragment(index);
    }

    protected abstract void findViews();

    protected boolean isShowing() {
        return isVisible();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // setupPager dereferences pager and tabs, so findViews must run first.
        findViews();
        setupPager();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onCurrent() {
        super.onCurrent();

        TabFragment child = adapter.getItem(pager.getCurrentItem());
        if (child == null || !child.isLoaded()) {
            return;
        }
        if (child.isWaitingForResult()) {
            return;
        }
        child.setCurrent(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (isCurrent()) {
            setCurrent(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        if (hidden) {
            setCurrent(false);
        } else {
            setCurrent(true);
        }
    }

    @Override
    public void onLeave() {
        super.onLeave();

        TabFragment child = adapter.getItem(pager.getCurrentItem());
        if (child == null || !child.isLoaded()) {
            return;
        }
        if (child.isWaitingForResult()) {
            return;
        }
        child.setCurrent(false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        tabs.onPageScrollStateChanged(state);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        tabs.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        tabs.onPageSelected(position);
        // 调用这个方法，下面的子对象的onCurrent()才会调用
        adapter.selectTab(pager.getCurrentItem());
    }

    /**
     * While a started activity is pending, the flag stays set. On return, TabFragment.onResume
     * clears waitingForResult and then onResume calls setCurrent(true), which is a no-op, so the
     * child does not get onCurrent again.
     */
    @Override
    public void onPause() {
        if (isShowing() && !isWaitingForResult()) {
            setCurrent(false);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isShowing() && !isWaitingForResult()) {
            setCurrent(true);
        }
    }

    /**
     * Passed to pager.setScrollable in setupPager; subclasses return true to change it.
     */
    protected boolean scrollable() {
        return false;
    }

    protected void setupPager() {
        adapter = new TabPagerAdapter(getFragmentManager(), getActivity(), pager, getTabs());
        // A limit equal to the tab count keeps every page's fragment instantiated while the pager
        // lives.
        pager.setOffscreenPageLimit(adapter.getTabCount());
        pager.setPageTransformer(true, new FadePageTransformer());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
        pager.setScrollable(this.scrollable());

        // Must follow setAdapter, because setViewPager throws when the pager has no adapter.
        tabs.setViewPager(pager, adapter.getTabDatas());
        tabs.setOnTabClickListener(adapter);
        tabs.setOnTabDoubleTapListener(adapter);
    }

    /**
     * Switches the pager to the given page; retries later while the fragment is not added yet.
     */
    public void showFragment(final int index) {
        if (!isAdded()) {
            new Handler().postDelayed(() -> showFragmentDelayed(index), 100);
        } else if (index >= 0 && index < adapter.getCount()) {
            // Indexes outside the adapter's range are ignored; false jumps to the page without the
            // scroll animation.
            pager.setCurrentItem(index, false);
        }
    }

}
