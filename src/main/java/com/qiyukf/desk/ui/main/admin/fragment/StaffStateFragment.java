/*
 * Monitors agents through two lists that a SwitchTabViewOld switches between. The first is paged
 * online sessions with pull to refresh and load more; the second is staff seat states fetched in
 * one request. loadData picks a request from staffTabSelected, and one AtomicBoolean per list
 * keeps at most one request in flight for that list. Each callback releases its flag, clears its
 * first-load flag and finishes any pull gesture. Session paging keys off onlineSessionCount: zero
 * means first page, and resetSessionList sets it back to zero. Tapping an item slides up
 * StaffDetailFragment through the SlideListener stored as this tab's extra. What is shown depends
 * on AccountSession permissions.
 */
package com.qiyukf.desk.ui.main.admin.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.ui.adapter.AgentListAdapter;
import app.ui.adapter.SessionListAdapter;

import app.annotation.FieldTag;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.main.RefreshingTabPage;
import com.qiyukf.desk.widget.pulltorefresh.PullToRefreshLayout;
import com.qiyukf.desk.widget.pulltorefresh.PullableListView;
import com.qiyukf.desk.widget.tabview.SwitchTabViewOld;

import app.http.HttpCallback;

import com.qiyukf.logmodule.Logger;

import app.metrics.StaffInfo;
import app.metrics.StaffRecord;

import app.chat.network.StatisticsApi;

import app.session.AccountSession;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import util2.ToastUtil;

public class StaffStateFragment extends RefreshingTabPage implements PullToRefreshLayout.OnRefreshListener, SwitchTabViewOld.TabSelectListener {

    @FieldTag(R.id.content_placeholder)
    private View contentPlaceholder;

    @FieldTag(R.id.session_empty)
    private LinearLayout sessionEmptyLayout;

    @FieldTag(R.id.session_empty_icon)
    private ImageView sessionEmptyIcon;

    @FieldTag(R.id.session_empty_text)
    private TextView sessionEmptyText;
    private View sessionEmptyFooter;

    @FieldTag(R.id.staff_empty)
    private LinearLayout staffEmptyLayout;

    @FieldTag(R.id.staff_empty_icon)
    private ImageView staffEmptyIcon;

    @FieldTag(R.id.staff_empty_text)
    private TextView staffEmptyText;

    @FieldTag(R.id.session_list)
    private PullableListView sessionListView;

    @FieldTag(R.id.session_tab_layout)
    private LinearLayout sessionTabLayout;

    @FieldTag(R.id.staff_list)
    private PullableListView staffListView;

    @FieldTag(R.id.session_refresh)
    private PullToRefreshLayout sessionRefreshLayout;

    @FieldTag(R.id.staff_refresh)
    private PullToRefreshLayout staffRefreshLayout;

    @FieldTag(R.id.staff_tab_switch)
    private SwitchTabViewOld switchTabView;
    /**
     * True when the staff list is selected, which is tab position 1.
     */
    private boolean staffTabSelected;
    private List<StaffInfo> sessionItems = new ArrayList();
    private List<StaffRecord> staffItems = new ArrayList();
    private AgentListAdapter staffAdapter = null;
    private SessionListAdapter sessionAdapter = null;
    /**
     * A list's request is only started after compareAndSet(false, true) succeeds, and every
     * callback path sets the flag back to false.
     */
    private AtomicBoolean sessionLoading = new AtomicBoolean(false);
    private AtomicBoolean staffLoading = new AtomicBoolean(false);
    /**
     * While still true, failures replace the list with the error layout instead of a toast, and a
     * silent refresh still issues the request.
     */
    private boolean sessionFirstLoad = true;
    private boolean staffFirstLoad = true;
    /**
     * The number of online sessions appended so far. It is sent with each session request, and
     * zero marks the first page.
     */
    private int onlineSessionCount = 0;

    /**
     * A silent call on the session tab only requests on the first load; otherwise it gives the
     * flag back and does nothing. The staff tab requests whenever idle, silent or not.
     */
    private void loadData(boolean silent) {
        if (!this.staffTabSelected && this.sessionLoading.compareAndSet(false, true)) {
            if (this.sessionFirstLoad || !silent) {
                requestSessions(silent);
                return;
            } else {
                this.sessionLoading.set(false);
                return;
            }
        }
        if (this.staffTabSelected && this.staffLoading.compareAndSet(false, true)) {
            requestStaffStates(silent);
        }
    }

    private void requestStaffStates(final boolean silent) {
        // An offset of 0 and a count of Integer.MAX_VALUE fetch the whole list at once, so the
        // staff list has no paging.
        StatisticsApi.fetchSeatStatusList(0, Integer.MAX_VALUE, new HttpCallback<List<StaffRecord>>() {
            @Override
            public void onResult(int resultType, List<StaffRecord> list) {
                Logger.d("StaffStateFragment", "request ipcc finish");
                // A failure on the first load shows the error layout. Later failures toast only
                // when not silent, so a silent failure after the first load shows nothing.
                if (resultType != 200 || list == null) {
                    if (StaffStateFragment.this.staffFirstLoad) {
                        StaffStateFragment.this.updateListState(true, 2);
                    }
                    if (!StaffStateFragment.this.staffFirstLoad && !silent) {
                        ToastUtil.showShortRes(R.string.qiyukf_desk_ui_stats_data_failed);
                    }
                } else {
                    List<StaffRecord> dataList = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        // Records with status 0 or below are dropped. For example, statuses [0, 2,
                        // 1] keep two records.
                        if (list.get(i).getStatus() > 0) {
                            dataList.add(list.get(i));
                        }
                    }
                    if (!dataList.isEmpty()) {
                        StaffStateFragment.this.setStaffItems(dataList);
                        StaffStateFragment.this.updateListState(true, 0);
                        StaffStateFragment.this.staffAdapter.notifyDataSetChanged();
                    } else {
                        StaffStateFragment.this.updateListState(true, 1);
                    }
                }
                StaffStateFragment.this.staffLoading.set(false);
                StaffStateFragment.this.staffFirstLoad = false;
                if (StaffStateFragment.this.staffRefreshLayout.isLoading()) {
                    // The gesture is finished with 0 on success and 1 on failure.
                    StaffStateFragment.this.staffRefreshLayout.refreshFinish(resultType == 200 ? 0 : 1);
                }
            }
        });
    }

    private void requestSessions(final boolean silent) {
        // onlineSessionCount is sent along with 50. The callback hands the results to
        // onSessionsLoaded together with the silent flag.
        StatisticsApi.fetchOnlineKefu((resultCode, data) -> onSessionsLoaded(silent, resultCode, data), 50, onlineSessionCount);
    }

    private void initStaffList() {
        this.staffAdapter = new AgentListAdapter(getContext(), this.staffItems);
        this.staffListView.setPullEnabled(true, false);
        this.staffListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle data = new Bundle();
                // The position is used directly as an index into staffItems, because this list has
                // no header or footer.
                data.putSerializable("kefuCallDetail", (Serializable) StaffStateFragment.this.staffItems.get(position));
                StaffStateFragment.this.openDetail(data);
            }
        });
        this.staffListView.setAdapter(this.staffAdapter);
    }

    private void initSessionList() {
        this.sessionAdapter = new SessionListAdapter(getContext(), this.sessionItems);
        // The inflated view is added as a non-selectable footer. Its admin_list_empty child
        // becomes sessionEmptyFooter.
        View listHeader = LayoutInflater.from(getContext()).inflate(R.layout.admin_session_list_header, this.sessionListView, false);
        this.sessionEmptyFooter = listHeader.findViewById(R.id.admin_list_empty);
        this.sessionListView.addFooterView(listHeader, null, false);
        this.sessionListView.setPullEnabled(true, true);
        this.sessionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle data = new Bundle();
                data.putSerializable("kefuSessionDetail", (Serializable) StaffStateFragment.this.sessionItems.get(position));
                StaffStateFragment.this.openDetail(data);
            }
        });
        this.sessionListView.setAdapter(this.sessionAdapter);
    }

    private void bindListeners() {
        this.switchTabView.setOnTabSelectListener(this);
        this.sessionRefreshLayout.setOnRefreshListener(this);
        this.staffRefreshLayout.setOnRefreshListener(this);
        // The row holding the session/staff switch is shown only to accounts with full access.
        this.sessionTabLayout.setVisibility(AccountSession.hasFullAccess() ? 0 : 8);
    }

    private void onSessionsLoaded(boolean silent, int resultType, List dataList) {
        Logger.d("StaffStateFragment", "request session finish");
        // Captured before addOnlineSessions raises the count. It decides whether the gesture ends
        // as a refresh or as a load more.
        boolean isFirstPage = this.onlineSessionCount == 0;
        if (resultType == 200 && dataList != null) {
            if (!dataList.isEmpty()) {
                updateListState(false, 0);
                addOnlineSessions(dataList);
                this.sessionAdapter.notifyDataSetChanged();
            } else {
                // An empty page changes the pull setting to the one the staff list uses;
                // resetSessionList restores (true, true).
                updateListState(false, 1);
                this.sessionListView.setPullEnabled(true, false);
            }
        } else {
            if (this.sessionFirstLoad) {
                updateListState(false, 2);
            }
            // Failures after the first load toast only for non-silent calls, the same rule the
            // staff callback follows.
            if (!this.sessionFirstLoad && !silent) {
                ToastUtil.showShortRes(R.string.qiyukf_desk_ui_stats_data_failed);
            }
        }
        this.sessionLoading.set(false);
        this.sessionFirstLoad = false;
        if (this.sessionRefreshLayout.isLoading()) {
            if (isFirstPage) {
                this.sessionRefreshLayout.refreshFinish(resultType == 200 ? 0 : 1);
            } else {
                this.sessionRefreshLayout.loadMoreFinish(resultType == 200 ? 0 : 1);
            }
            // The footer is shown only when a pull returned a non-null, empty page. A null result
            // hides it.
            this.sessionEmptyFooter.setVisibility((dataList == null || !dataList.isEmpty()) ? 8 : 0);
        }
    }

    /**
     * Restarts paging from the top: the next session response replaces the items instead of
     * appending to them.
     */
    private void resetSessionList() {
        this.onlineSessionCount = 0;
        this.sessionListView.setSelection(0);
        this.sessionEmptyFooter.setVisibility(View.GONE);
        this.sessionListView.setPullEnabled(true, true);
    }

    private void openDetail(Bundle data) {
        // AdminFragment sets this extra for the staff tab. Without it, tapping an item does
        // nothing.
        SlideListener slideListener = getTabData().getExtra();
        if (slideListener == null) {
            return;
        }
        StaffDetailFragment detailFragment = new StaffDetailFragment();
        detailFragment.setArguments(data);
        slideListener.slideUp(detailFragment);
    }

    private void refreshVisibility() {
        // Each list is shown only when it is the selected tab and the account may view it.
        this.sessionRefreshLayout.setVisibility((!this.staffTabSelected && AccountSession.canViewSessions()) ? 0 : 8);
        this.staffRefreshLayout.setVisibility((this.staffTabSelected && AccountSession.canViewStaff()) ? 0 : 8);
        // The placeholder replaces the list when the selected tab is not available to the account
        boolean isShowEmpty = (!this.staffTabSelected && !AccountSession.canViewSessions())
                || (this.staffTabSelected && !AccountSession.canViewStaff());
        this.contentPlaceholder.setVisibility(isShowEmpty ? 0 : 8);
        setBackText(!isShowEmpty, false);
        if (isShowEmpty) {
            return;
        }
        // On its first visit, the staff tab auto-refreshes. A first visit to the session tab also
        // auto-refreshes. In every other case the session list is reset and loadData(false) runs,
        // so returning to the staff tab also resets session paging.
        if (this.staffTabSelected && this.staffFirstLoad) {
            this.staffRefreshLayout.autoRefresh();
        } else if (this.staffTabSelected || !this.sessionFirstLoad) {
            resetSessionList();
            loadData(false);
        } else {
            this.sessionRefreshLayout.autoRefresh();
        }
    }

    /**
     * State 0 leaves the text and icon unchanged. The retry listener is attached only in state 2
     * and stays attached afterwards.
     */
    private void showEmptyState(int state, TextView emptyText, ImageView emptyIcon) {
        if (state == 1) {
            emptyText.setText(R.string.qiyukf_desk_ui_admin_empty_text);
            emptyIcon.setImageResource(R.drawable.qiyukf_desk_ui_empty);
        } else if (state == 2) {
            emptyText.setText(R.string.qiyukf_desk_ui_stats_network_error);
            emptyIcon.setImageResource(R.drawable.qiyukf_desk_ui_failed_retry);
            View.OnClickListener clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StaffStateFragment.this.loadData(false);
                }
            };
            emptyText.setOnClickListener(clickListener);
            emptyIcon.setOnClickListener(clickListener);
        }
    }

    private void updateListState(boolean staffList, int state) {
        // For sessions, only the first page (count still 0) switches between the list and the
        // empty layout. Later pages only toast: no more data for state 1, a failure for state 2,
        // and nothing for state 0.
        if (!staffList) {
            if (this.onlineSessionCount == 0) {
                this.sessionListView.setVisibility(state == 0 ? 0 : 8);
                this.sessionEmptyLayout.setVisibility(state == 0 ? 8 : 0);
                showEmptyState(state, this.sessionEmptyText, this.sessionEmptyIcon);
                return;
            } else if (state == 1) {
                ToastUtil.showShortRes(R.string.qiyukf_desk_ui_no_more);
                return;
            } else {
                if (state == 2) {
                    ToastUtil.showShortRes(R.string.qiyukf_desk_ui_stats_data_failed);
                    return;
                }
                return;
            }
        }
        this.staffListView.setVisibility(state == 0 ? 0 : 8);
        this.staffEmptyLayout.setVisibility(state == 0 ? 8 : 0);
        showEmptyState(state, this.staffEmptyText, this.staffEmptyIcon);
    }

    public void setStaffItems(List<StaffRecord> list) {
        this.staffItems.clear();
        this.staffItems.addAll(list);
        // Sorted by StaffRecord's natural ordering after each successful load.
        Collections.sort(this.staffItems);
    }

    public void addOnlineSessions(List<StaffInfo> list) {
        // A zero count means a fresh first page, so older sessions are dropped before adding.
        if (this.onlineSessionCount == 0) {
            this.sessionItems.clear();
        }
        for (StaffInfo session : list) {
            // Only online sessions are added and counted. For example, a page of 50 with 48 online
            // sessions raises the count by 48.
            if (session.isOnline()) {
                this.onlineSessionCount++;
                this.sessionItems.add(session);
            }
        }
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // No reset is done here, so the request continues from the current onlineSessionCount.
        loadData(false);
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Used by both pull layouts, so a staff-list refresh also resets session paging.
        resetSessionList();
        loadData(false);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.qiyukf_desk_ui_admin_staff_state;
    }

    @Override
    public void onTabSelected(int position) {
        this.staffTabSelected = position == 1;
        refreshVisibility();
    }

    @Override
    protected void initContent() {
        // The staff tab starts selected only when the account cannot view sessions but can view
        // staff.
        this.staffTabSelected = !AccountSession.canViewSessions() && AccountSession.canViewStaff();
        bindListeners();
        initSessionList();
        initStaffList();
        this.switchTabView.setPosition(this.staffTabSelected ? 1 : 0);
        refreshVisibility();
    }

    @Override
    public void onCurrent() {
        super.onCurrent();
    }

    @Override
    protected void refresh() {
        // A silent load. On the session tab it does nothing after the first load, while on the
        // staff tab it always fetches.
        loadData(true);
    }
}
