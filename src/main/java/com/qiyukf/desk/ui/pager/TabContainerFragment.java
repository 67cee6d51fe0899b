/*
 * Hosts a ViewPager of tab fragments beside a tab strip, and wires both to one TabAdapter once the
 * subclass has found its views. Pager scroll and selection events go to the tab strip and adapter.
 * This fragment's own current state follows resume, pause, hide and show, and is passed on to
 * whichever child page is selected.
 */
package com.qiyukf.desk.ui.pager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.viewpager.widget.ViewPager;

import com.qiyukf.desk.widget.ViewPagerFixed;

public abstract class TabContainerFragment extends TabFragment implements ViewPager.OnPageChangeListener {

    protected PagerTabLayout tabs;

    protected ViewPagerFixed pager;

    protected TabAdapter adapter;

    /**
     * Subclasses must assign pager and tabs here.
     */
    protected abstract void findViews();

    protected abstract TabData[] getTabs();

    protected boolean scrollable() {
        return false;
    }

    protected boolean isShowing() {
        return isVisible();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Order matters: setupPager reads pager and tabs, which only findViews sets.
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
        // Only the selected page is told it is current, and only once it reports loaded and is not
        // waiting for a result; a null item from the adapter is skipped.
        TabFragment fragment = adapter.getItem(pager.getCurrentItem());
        if (fragment != null && fragment.isLoaded() && !fragment.isWaitingForResult()) {
            fragment.setCurrent(true);
        }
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
        // Mirrors onCurrent so the selected page leaves along with its container.
        TabFragment fragment = adapter.getItem(pager.getCurrentItem());
        if (fragment != null && fragment.isLoaded() && !fragment.isWaitingForResult()) {
            fragment.setCurrent(false);
        }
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
        // The adapter hears of the new page after the tab strip has updated.
        adapter.onCurrentItemChanged(pager.getCurrentItem());
    }

    @Override
    public void onPause() {
        // Current is dropped before the superclass pause runs, and is left alone when not visible
        // or while waiting for a result.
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


    protected void setupPager() {
        adapter = new TabAdapter(getFragmentManager(), getActivity(), pager, getTabs());
        pager.setOffscreenPageLimit(adapter.getOffscreenPageLimit());
        // The true flag makes ViewPager draw pages in reverse order.
        pager.setPageTransformer(true, new PageTransformer());
        pager.setAdapter(adapter);
        pager.addOnPageChangeListener(this);
        pager.setScrollable(scrollable());
        tabs.bindViewPager(pager, adapter.getTabConfig());
        tabs.setOnTabClickListener(adapter);
        tabs.setOnTabDoubleTapListener(adapter);

    }

    public void showFragment(int position) {
        // Before the fragment is added the pager may not be set up, so the call is re-posted after
        // 100 ms until it is added.
        if (!isAdded()) {
            // Not attached yet: retry shortly
            new Handler().postDelayed(() -> showFragment(position), 100);
            return;
        }
        // Out-of-range positions are ignored; the jump is made without animation.
        if (position >= 0 && position < adapter.getCount()) {
            pager.setCurrentItem(position, false);
        }
    }

}
