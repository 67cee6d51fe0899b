/*
 * Shows call-out tasks in a three-tab pager: all, pending and completed. The inflated root view is
 * cached, so later onCreateView calls return the same hierarchy. refreshTabs runs from
 * onActivityCreated. On its first call it builds and wires the adapter. On later calls it returns
 * to the first page and asks the existing adapter to swap its tab data asynchronously. An
 * incrementing requestId drops callbacks from refreshes that were superseded or outlived the
 * fragment, and pendingSetup lets onResume retry a refresh whose pages were not ready.
 */
package com.qiyukf.desk.ui.main.staff.fragment.callstaff;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import app.ui.dialog.LoadingDialog;

import com.qiyukf.desk.ui.main.staff.fragment.callstaff.callout.AllCallOutTaskFragment;
import com.qiyukf.desk.ui.main.staff.fragment.callstaff.callout.CompletedCallOutTaskFragment;
import com.qiyukf.desk.ui.main.staff.fragment.callstaff.callout.PendingCallOutTaskFragment;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.pager.BaseTabFragment;
import com.qiyukf.desk.ui.pager.FadePageTransformer;
import com.qiyukf.desk.ui.pager.TabData;
import com.qiyukf.desk.ui.pager.TabPagerAdapter;

public class CallStaffTabFragment extends BaseTabFragment {

    private View rootView;

    private HorizontalScrollView tabScrollView;

    private TabData[] tabItems;

    private LoadingDialog loadingDialog;

    private long requestId;

    private boolean pendingSetup;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates only once; later calls reuse the cached view instead of building a new one.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_call_staff_tab, container, false);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only onDestroy uses this dialog, to cancel it if it is showing.
        loadingDialog = new LoadingDialog(getContext());
        refreshTabs();
    }

    @Override
    protected void findViews() {
        tabs = getView().findViewById(R.id.tabs);
        pager = getView().findViewById(R.id.pager);
        tabScrollView = getView().findViewById(R.id.scrollView);
    }

    /**
     * Left empty; the pager is configured in refreshTabs.
     */
    @Override
    protected void setupPager() {

    }

    /**
     * Array order is tab order, so index 0 ("全部") is the page that a later refreshTabs call
     * returns to.
     */
    protected TabData[] createTabItems() {
        TabData work = new TabData(AllCallOutTaskFragment.class, "全部", 0, 0);
        TabData contact = new TabData(PendingCallOutTaskFragment.class, "待处理", 0, 0);
        TabData history = new TabData(CompletedCallOutTaskFragment.class, "已完结", 0, 0);
        return new TabData[]{work, contact, history};
    }


    @Override
    public void onCurrent() {
    }

    @Override
    public void onLeave() {
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    private void refreshTabs() {
        tabItems = createTabItems();
        if (adapter == null) {
            adapter = new TabPagerAdapter(getChildFragmentManager(), getActivity(), pager, tabItems);
            adapter.setForceRefresh(true);
            // An offscreen limit equal to the tab count keeps all three pages alive instead of
            // recreating them on swipe.
            pager.setOffscreenPageLimit(adapter.getTabCount());
            pager.setPageTransformer(true, new FadePageTransformer());
            pager.setAdapter(adapter);
            pager.addOnPageChangeListener(this);
            pager.setScrollable(scrollable());

            bindTabs();
        } else {
            pager.setCurrentItem(0);
            pendingSetup = false;
            // Each refresh gets a new id; if two refreshes start back to back with ids 1 and 2,
            // only the callback carrying 2 passes the check in onPageReady.
            final long currentRequestId = ++requestId;
            adapter.refreshTabDatas(tabItems, ready -> onPageReady(currentRequestId, ready));
        }
    }

    // Ignores results of outdated refreshes
    private void onPageReady(long currentRequestId, boolean ready) {
        if (currentRequestId != requestId) {
            return;
        }

        // A page set that is not ready leaves pendingSetup true, so the next onResume runs
        // refreshTabs again.
        pendingSetup = !ready;
        if (ready) {
            bindTabs();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requiring an adapter means a retry always takes the refreshTabDatas branch, never the
        // first-time setup.
        if (pendingSetup && adapter != null) {
            refreshTabs();
        }
    }

    @Override
    public void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        pendingSetup = false;
        // Bumping the id makes any refresh still in flight fail the id check when its callback
        // arrives after destruction.
        requestId++;
        super.onDestroy();
    }

    private void bindTabs() {
        // Binding is skipped until the adapter and both views exist.
        if (adapter != null && tabs != null && pager != null) {
            tabs.setViewPager(pager, adapter.getTabDatas());
            tabs.setOnTabClickListener(adapter);
            tabs.setOnTabDoubleTapListener(adapter);
        }
    }

    /**
     * Returns null; the tab data comes from createTabItems through refreshTabs.
     */
    @Override
    protected TabData[] getTabs() {
        return null;
    }
}
