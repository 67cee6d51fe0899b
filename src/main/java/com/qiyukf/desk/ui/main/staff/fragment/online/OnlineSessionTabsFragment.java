/*
 * Shows a three-tab pager of chat sessions (active, offline, ended), each tab label carrying a
 * live count, plus banners for a free-trial deadline or an expired trial. Session events from
 * SessionManager2 arrive through sessionListener and tabSelectListener; they update the local
 * sessions list and the two counters, then redraw the tab labels. The offline and ended counts are
 * also reloaded from a session-group request, which allows one request at a time and re-sends when
 * groupPending is set. A free-time and permission request runs once per lifetime, when the
 * fragment is visible and has a view, and its result hides or shows the pager and banners.
 * onActivityCreated registers listeners, snapshots the sessions, builds the pager and loads the
 * counts, in that order.
 */
package com.qiyukf.desk.ui.main.staff.fragment.online;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import app.model3.ChatSession;
import app.session.SessionManager;
import app.session.SessionManager2;
import app.session.TabSelectListener;
import app.session2.PrefsStore;
import app.ui.dialog.LoadingDialog;
import app.util2.DialUtil;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.ui.pager.BaseTabFragment;
import com.qiyukf.desk.ui.pager.FadePageTransformer;
import com.qiyukf.desk.ui.pager.PagerTabLayout;
import com.qiyukf.desk.ui.pager.TabData;
import com.qiyukf.desk.ui.pager.TabFragment;
import com.qiyukf.desk.ui.pager.TabPagerAdapter;
import com.qiyukf.desk.widget.ViewPagerFixed;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.ActivityCallback;
import com.qiyukf.rpccommonlib.callback.FragmentCallback;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.SessionGroupBean;
import com.qiyukf.rpcinterface.response.qiyukfapi.CorpPermission;
import com.qiyukf.rpcinterface.response.qiyukfapi.FreeTimeAndPermissionEntry;
import com.qiyukf.rpcinterface.response.qiyukfapi.FreeTimeEntry;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import app.notification.NotificationHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnlineSessionTabsFragment extends BaseTabFragment implements View.OnClickListener {

    private View rootView;


    private TextView deadlineView;
    private TextView expiredView;
    private HorizontalScrollView scrollView;

    /**
     * Refresh generation counter. initPager and onDestroy raise it, and each refresh completion
     * compares the id it captured, so results from an older refresh are dropped.
     */
    private long requestId;
    /**
     * Set when the last adapter refresh reported a non-empty result; onResume then calls initPager
     * again.
     */
    private boolean needRefresh;

    private LoadingDialog loadingDialog;
    private OnlineSessionTabsFragment.TabVisibilityListener tabListener;


    /**
     * Local copy of the active sessions; its size is the first tab's count.
     */
    private List<ChatSession> sessions = new ArrayList<>();

    //会话数测量并更新
    private int offlineCount = 0;
    private int closedCount = 0;
    /**
     * Limits the free-time request to one per lifetime. It is set when the request is enqueued and
     * cleared only in onDestroy.
     */
    private boolean sessionRequested = false;

    //记录当前会话（onLeave）
    private boolean isCurrent = true;
    /**
     * groupLoading allows at most one group-list request in flight; groupPending records that
     * counts changed or another request was asked for meanwhile, so a follow-up is sent.
     */
    private boolean groupLoading;
    private boolean groupPending;

    /**
     * Set after the first group response is applied; after that, responses that arrive while
     * groupPending is set are skipped.
     */
    private boolean filterLoaded;
    private TabData[] tabInfos;
    /**
     * Whatever value reaches onUnreadCountChanged is passed unchanged as the tab position to
     * tabListener.selectTab.
     */
    private TabSelectListener tabSelectListener = new TabSelectListener() {
        @Override
        public void onUnreadCountChanged(int idx) {
            OnlineSessionTabsFragment.this.onTabSelected(idx);
        }
    };
    private SessionManager.SessionListener sessionListener = new SessionManager.SessionListener() {

        @Override
        public void onSessionsLoaded(List<ChatSession> sessionList) {
                // Replaces the whole list; passing true also reloads the offline and ended counts
                // from the server.
                sessions.clear();
                sessions.addAll(sessionList);
                updateTabTitles(true);
        }

        @Override
        public void onSessionsAdded(List<ChatSession> addedSessions) {
            // Drops incoming entries already present, judged by ChatSession.equals, removing them
            // from the passed list itself, so sessions gains no duplicates.
            for (Iterator<ChatSession> it = addedSessions.iterator(); it.hasNext();) {
                ChatSession om = it.next();
                if (sessions.contains(om)) {
                    it.remove();
                }
            }
            sessions.addAll(addedSessions);

            updateTabTitles(true);
        }

        @Override
        public void onSessionsUpdated(List<ChatSession> updateSessions) {
            // Only updates marked closed change state; each one is matched by id, removed and
            // counted. Example: two closed updates, one with close type 7 and one with type 2,
            // give offlineCount +1, closedCount +1 and two fewer active sessions.
            for (ChatSession us : updateSessions) {
                for (int i = 0; i < sessions.size(); i++) {
                    ChatSession s = sessions.get(i);
                    if (s.getId() == us.getId() && us.isClosed()) {
                        sessions.remove(s);
                        // Marks any in-flight group response as stale, so it will not overwrite
                        // the locally adjusted counts.
                        groupPending = true;
                        if (us.getCloseType() == 7) {
                            offlineCount++;
                        } else {
                            closedCount++;
                        }
                        break;
                    }
                }
            }
            // false: the counts were adjusted locally, so no server reload is triggered.
            updateTabTitles(false);
        }

        @Override
        public void onSessionRemoved(ChatSession om) {
            // Matches by id. If no session matches, the counters stay unchanged, but the labels
            // are still redrawn.
            for (Iterator<ChatSession> it = sessions.iterator(); it.hasNext();) {
                ChatSession s = it.next();
                if (s.getId() == om.getId()) {
                    it.remove();
                    groupPending = true;
                    if (om.getCloseType() == 7) {
                        offlineCount++;
                    } else {
                        closedCount++;
                    }
                    break;
                }
            }
            updateTabTitles(false);
        }

        @Override
        public void onRefresh() {
            updateTabTitles(false);
        }
    };

    /**
     * Needs the adapter, tab strip and pager; it is called after the adapter is created and after
     * a refresh reports an empty result. It reapplies the active state and reattaches the tab
     * strip and its click and double-tap handlers.
     */
    private void bindTabListeners() {
        if (adapter == null || tabs == null || pager == null) {
            return;
        }
        setTabActive(isCurrent);
        tabs.setViewPager(pager, adapter.getTabDatas());
        tabs.setOnTabClickListener(adapter);
        tabs.setOnTabDoubleTapListener(adapter);

        // The clear listeners subtract the cleared number from the local counter and rewrite tab 1
        // or 2 directly. Example: offlineCount 5, clearing 3 shows a count of 2 on the offline
        // tab.
        for (TabFragment fragment : adapter.getFragments()) {
            if (fragment instanceof VisitorSessionFragment) {
                ((VisitorSessionFragment) fragment).setOnSessionClearedListener(new VisitorSessionFragment.OnSessionClearedListener() {
                    @Override
                    public void onSessionCleared(int num) {
                        groupPending = true;
                        offlineCount -= num;
                        tabs.setTabText(1, "已离线(" + offlineCount + ")");
                    }
                });
            }
            if (fragment instanceof ClosedSessionFragment) {
                ((ClosedSessionFragment) fragment).setClearListener(new ClosedSessionFragment.OnClearedListener() {
                    @Override
                    public void onCleared(int num) {
                        groupPending = true;
                        closedCount -= num;
                        tabs.setTabText(2, "已结束(" + closedCount + ")");
                    }
                });
            }
        }
    }

    private void clearNotifications() {
        NotificationHelper.clearNotifications();
    }

    private void requestFreeTimeInfo() {
        // Both onActivityCreated and setUserVisibleHint(true) call this; only the first call that
        // finds the fragment visible, not yet requested and holding a view sends the request.
        if (!getUserVisibleHint() || sessionRequested || getView() == null) {
            return;
        }
        FragmentCallback<QiyukfApiBase<FreeTimeAndPermissionEntry>> cb =
                new FragmentCallback<QiyukfApiBase<FreeTimeAndPermissionEntry>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<FreeTimeAndPermissionEntry> resp) {
                applyFreeTimeInfo(resp.getResult());
            }

            @Override
            public void onFail(Call<QiyukfApiBase<FreeTimeAndPermissionEntry>> call, Throwable t) {
                // On failure both banners are hidden and the tabs, pager and bottom area are
                // shown, so the session list stays usable.
                super.onFail(call, t);
                deadlineView.setVisibility(View.GONE);
                expiredView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                pager.setVisibility(View.VISIBLE);
                tabListener.setBottomVisibility(View.VISIBLE);
            }
        };
        RPCApiFactory.create(QiyukfApi.class).getFreeTimeAndPermission(PrefsStore.getTokenValue()).enqueue(cb);
        // Set right after enqueue, not in the callback, so a failed request is not retried until
        // onDestroy clears the flag.
        sessionRequested = true;
    }

    /**
     * Results from a superseded refresh are ignored. An empty result rebinds the tab strip now; a
     * non-empty one defers to onResume through needRefresh.
     */
    private void onRefreshed(long thisRequestId, boolean empty) {
        if (thisRequestId != requestId) {
            return;
        }
        needRefresh = !empty;
        if (empty) {
            bindTabListeners();
        }
    }

    private void applyFreeTimeInfo(FreeTimeAndPermissionEntry permissionEntry) {
        if (permissionEntry != null && permissionEntry.getFreeTimeEntry() != null) {
            FreeTimeEntry entry = permissionEntry.getFreeTimeEntry();
            // The deadline banner needs the show flag, a remaining-day count that parses to
            // non-zero, and core functions still on. Example: restDays "5", show true, shut false
            // shows the banner with 5 days.
            if (entry.isShowDeadLine() && Integer.parseInt(entry.getRestDays()) != 0 && !entry.isShutCoreFunc()) {
                deadlineView.setVisibility(View.VISIBLE);
                String day = "<font color=\"#ffffff\">" + entry.getRestDays() + " 天)<br></font>";
                deadlineView.setText(Html.fromHtml("<font color=\"#ffffff\">免费试用中 (剩余 </font>" + day
                        + "<font color=\"#ffffff\">如需订购请联系</font><font color=\"#5092e1\">在线客服 </font>"
                        + "<font color=\"#ffffff\">或致电 </font><font color=\"#5092e1\"> 400-000-0000</font>"));
            } else {
                deadlineView.setVisibility(View.GONE);
            }
            // When core functions are shut, the tab strip, pager and host bottom area are hidden
            // behind the expired banner; otherwise all three are restored.
            if (entry.isShutCoreFunc()) {
                expiredView.setVisibility(View.VISIBLE);
                expiredView.setText(Html.fromHtml("<font color=\"#200000\">免费试用已到期，如需订购请联系<br> </font>"
                        + "<font color=\"#5092e1\">在线客服 </font><font color=\"#200000\">或致电 </font>"
                        + "<font color=\"#5092e1\"> 400-000-0000</font>"));
                scrollView.setVisibility(View.GONE);
                pager.setVisibility(View.GONE);
                tabListener.setBottomVisibility(View.GONE);
            } else {
                expiredView.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                pager.setVisibility(View.VISIBLE);
                tabListener.setBottomVisibility(View.VISIBLE);
            }
            // Both banners route taps to onClick, which starts a phone dial.
            deadlineView.setOnClickListener(this);
            expiredView.setOnClickListener(this);
        }
        // Handled separately from the free-time entry. The stored read permission is true only
        // when SESSION_MARK_MESSAGE_READ equals 1.
        if (permissionEntry != null && permissionEntry.getPermissionJson() != null) {
            CorpPermission corpPermission = permissionEntry.getPermissionJson();
            if (corpPermission == null) {
                return;
            }
            // 标为已读权限
            PrefsStore.setReadPermission(corpPermission.SESSION_MARK_MESSAGE_READ == 1);
        }
    }

    /**
     * Tab indices 0, 1 and 2 follow the order in createTabs; refreshVisitor also reloads the
     * offline and ended counts from the server.
     */
    private void updateTabTitles(boolean refreshVisitor) {
        tabs.setTabText(0, "会话中(" + sessions.size() + ")");
        tabs.setTabText(1, "已离线(" + offlineCount + ")");
        tabs.setTabText(2, "已结束(" + closedCount + ")");
        if (refreshVisitor) {
            loadFilterGroups();
        }
    }

    /**
     * The same flag registers or unregisters both listeners: true in onActivityCreated, false in
     * onDestroy.
     */
    private void registerSessionListeners(boolean register) {
        SessionManager2.getInstance().registerUnreadListener(tabSelectListener, register);
        SessionManager2.getInstance().registerListener(sessionListener, register);
    }

    /**
     * Single-flight: a call made while a request is in flight only sets groupPending. When that
     * request finishes, one follow-up is sent with the same callback if the fragment is still
     * added and has a view. Example: three calls during one request lead to exactly one more
     * request.
     */
    private void requestSessionGroups(final Callback<QiyukfApiBase<SessionGroupBean>> realCallback) {
        if (groupLoading) {
            groupPending = true;
            return;
        }
        groupLoading = true;
        // Cleared before sending, so only requests or changes after this point cause a follow-up.
        groupPending = false;
        RPCApiFactory.create(QiyukfApi.class).getSessionGroupList(PrefsStore
                .getTokenValue())
                .enqueue(new Callback<QiyukfApiBase<SessionGroupBean>>() {
                    @Override
                    public void onFailure(Call<QiyukfApiBase<SessionGroupBean>> call, Throwable t) {
                        // Cleared first so the re-send below is not blocked by the single-flight
                        // check.
                        groupLoading = false;
                        realCallback.onFailure(call, t);
                        if (groupPending && isAdded() && getView() != null) {
                            requestSessionGroups(realCallback);
                        }
                    }

                    @Override
                    public void onResponse(Call<QiyukfApiBase<SessionGroupBean>> call,
                                           Response<QiyukfApiBase<SessionGroupBean>> response) {
                        groupLoading = false;
                        realCallback.onResponse(call, response);
                        if (groupPending && isAdded() && getView() != null) {
                            requestSessionGroups(realCallback);
                        }
                    }
                });
    }

    /**
     * Stores the state that bindTabListeners reapplies and turns pull-to-refresh on or off in the
     * active-session tab.
     */
    private void setTabActive(boolean active) {
        isCurrent = active;
        if (adapter != null) {
            for (TabFragment fragment : adapter.getFragments()) {
                if (fragment instanceof OnlineSessionFragment) {
                        ((OnlineSessionFragment) fragment).setRefreshEnabled(active);
                }
            }
        }
    }

    private void initPager() {
        // Labels are built from the current counts each time.
        tabInfos = createTabs(sessions.size(), offlineCount, closedCount);
        if (adapter == null) {
            // First build: all tabs are kept offscreen (the limit equals the tab count), page
            // changes go to this fragment, and then the tab strip is bound.
            adapter = new TabPagerAdapter(getFragmentManager(), getActivity(), pager, tabInfos);
            adapter.setForceRefresh(true);
            pager.setOffscreenPageLimit(adapter.getTabCount());
            pager.setPageTransformer(true, new FadePageTransformer());
            pager.setAdapter(adapter);
            pager.addOnPageChangeListener(this);
            pager.setScrollable(scrollable());
            bindTabListeners();
        } else {
            // Later builds: jump to the first tab, start a new refresh generation so older
            // completions are ignored, and refresh the tab data asynchronously.
            pager.setCurrentItem(0);
            final long thisRequestId = ++requestId;
            needRefresh = false;
            adapter.refreshTabDatas(tabInfos, empty -> onRefreshed(thisRequestId, empty));
        }
    }

    private void onTabSelected(int position) {
        tabListener.selectTab(position);
    }

    public void loadFilterGroups() {
        requestSessionGroups(new ActivityCallback<QiyukfApiBase<SessionGroupBean>>(getActivity()) {
            @Override
            public void onResponse(QiyukfApiBase<SessionGroupBean> resp) {
                    // If a newer request is pending and counts were already loaded once, this
                    // result is skipped so it does not overwrite newer local changes; before the
                    // first load it is applied anyway. Labels are redrawn either way.
                    if (groupPending && filterLoaded) {
                        // wait for the latest response
                    } else if (resp != null && resp.getResult() != null &&
                            resp.getResult().getFilterGroupList() != null) {
                        List<SessionGroupBean.filterGroupList> list = resp.getResult().getFilterGroupList();
                        for (SessionGroupBean.filterGroupList f : list) {
                            // Group status 4 feeds offlineCount and 3 feeds closedCount; other
                            // statuses are ignored, and missing groups leave the counts as they
                            // were.
                            if (f.getSessionStatus() == 4) {
                                offlineCount = f.getCurrentCount();
                            }
                            if (f.getSessionStatus() == 3) {
                                closedCount = f.getCurrentCount();
                            }
                        }
                        filterLoaded = true;
                    }
                    // false keeps this from triggering another loadFilterGroups.
                    updateTabTitles(false);

            }
        });
    }

    @Override
    protected void findViews() {
        tabs = (PagerTabLayout) getView().findViewById(R.id.tabs);
        pager = (ViewPagerFixed) getView().findViewById(R.id.pager);
        deadlineView = (TextView) getView().findViewById(R.id.deadline_view);
        expiredView = (TextView) getView().findViewById(R.id.session_time_expired_view);
        scrollView = (HorizontalScrollView) getView().findViewById(R.id.tab_scroll_view);
    }

    /**
     * Left empty; pager setup is done in initPager.
     */
    @Override
    protected void setupPager() {}

    @Override
    protected TabData[] getTabs() {
        return null;
    }

    /**
     * This order fixes the indices used by updateTabTitles and the clear listeners.
     */
    protected TabData[] createTabs(int inSize, int offSize, int closeSize) {
        TabData tabs[] = new TabData[] {
                new TabData(OnlineSessionFragment.class, "会话中(" + inSize + ")", 0, 0),
                new TabData(VisitorSessionFragment.class, "已离线(" + offSize + ")", 0, 0),
                new TabData(ClosedSessionFragment.class, "已结束(" + closeSize + ")", 0, 0)
        };
        return tabs;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // 注册监听
        registerSessionListeners(true);
        // The total unread count is passed to selectTab as the tab position.
        onTabSelected(SessionManager2.getInstance().getTotalUnreadCount());
        loadingDialog = new LoadingDialog(getContext());

        requestFreeTimeInfo();
        clearNotifications();
        sessions.clear();
        sessions.addAll(SessionManager2.getInstance().getSessionList());
        initPager();
        loadFilterGroups();
    }

    protected void setTabListener(OnlineSessionTabsFragment.TabVisibilityListener listener) {
        this.tabListener = listener;
    }

    public void resetToFirstTab() {
        if (pager != null) {
            pager.setCurrentItem(0, false);
        }
    }

    @Override
    public void onClick(View v) {
        // Both banners dial the same fixed number; other ids do nothing.
        switch (v.getId()) {
            case R.id.deadline_view:
            case R.id.session_time_expired_view:
                DialUtil.dial(getActivity(), "4000000000");
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view is inflated once and reused on later onCreateView calls.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_main_staff, container, false);
        }
        return rootView;
    }

    @Override
    public void onCurrent() {
        // Passes -1L as the chatting account; onLeave passes 0L instead.
        setTabActive(true);
        //聊天窗口
        NIMClient.getService(MsgService.class).setChattingAccount(-1L, null);
    }

    @Override
    public void onCurrentTabDoubleTap() {
        // Only the first active-session tab scrolls to its first unread item; the adapter must
        // already exist here.
        for (TabFragment fragment : adapter.getFragments()) {
            if (fragment instanceof OnlineSessionFragment) {
                    ((OnlineSessionFragment) fragment).scrollToFirstUnread();
                    break;
            }
        }
    }

    @Override
    public void onDestroy() {
        // Raising requestId and clearing needRefresh drop any pending refresh result. Clearing
        // sessionRequested lets the free-time request run again.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        needRefresh = false;
        requestId++;
        registerSessionListeners(false);
        sessionRequested = false;
        super.onDestroy();
    }

    @Override
    public void onLeave() {
        setTabActive(false);
        NIMClient.getService(MsgService.class).setChattingAccount(0L, null);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Rebuilds only after a refresh reported a non-empty result, and only once the adapter
        // exists.
        if (needRefresh && adapter != null) {
            initPager();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            requestFreeTimeInfo();
        }
    }

    /**
     * Implemented by the host. It receives tab positions to select and the visibility for the
     * bottom area, which the trial state hides or shows.
     */
    public interface TabVisibilityListener {
        void selectTab(int position);
        void setBottomVisibility(int visibility);
    }
}
