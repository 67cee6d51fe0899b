/*
 * Shows a paged, pull-to-refresh list of work sheets for a staff member, with a type filter loaded
 * from the server and a sort field chosen in the client. loadData builds the single list tab and
 * the sort popup, then requests the filter list; once filters arrive, the saved filter is restored
 * and the current tab is refreshed. Every item load goes through loadItems, which sends the
 * offset, filter id and sort key and hands the reply to a WorkSheetLoader. That loader updates the
 * tab's TabState and the shared header views. Pull-to-refresh, filter or sort changes, results
 * from other screens and custom notifications with command ids 115 and 601 all lead into
 * loadItems.
 */
package com.qiyukf.desk.ui.main.staff.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import app.session2.PrefsStore;
import com.qiyukf.common.util.inject.ViewInject;
import util2.ToastUtil;
import com.qiyukf.desk.R;
import app.session.AccountSession;
import app.session.SessionManager2;
import app.session.MessageToast;
import com.qiyukf.desk.base.adapter.BaseListAdapter;
import com.qiyukf.desk.base.adapter.ViewHolderFactory;
import app.worksheet.WorkSheetManager;
import app.worksheet.WorkSheetService;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.Observer;
import com.qiyukf.desk.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.protocol.CommandAttachment;
import com.qiyukf.desk.protocol.notification.GroupListNotification;
import app.worksheet.model.WorkSheetItemPage;
import com.qiyukf.desk.ui.main.MainTabFragment;
import adapter.WorkSheetItemBinder;
import com.qiyukf.desk.ui.worksheet.activity.SearchWorkSheetActivity;
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetDetailActivity;
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetTemplateListActivity;
import app.util2.CollectionUtil;
import app.ui.dialog.CheckPopup;
import app.ui.dialog.AnimatedPopupWindow;
import com.qiyukf.desk.widget.pulltorefresh.PullToRefreshLayout;
import com.qiyukf.desk.widget.pulltorefresh.PullableListView;
import com.qiyukf.hubblesdk.Analytics;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.FragmentCallback;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.qiyukfapi.WorkSheetFilterEntry;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;

/**
 * 工单Fragment
 */
public class WorkSheetFragment extends MainTabFragment {

    /**
     * 每次获取分页的数量
     */
    private static final int PAGE_LIMIT = 15;
    /**
     * 已选工单筛选项的存储key
     */
    private static final String KEY_SELECTED_WORK_FILTER = "KEY_SELECTED_WORK_FILTER";

    /**
     * The title-bar views below are looked up from the host activity in initViews, not from this
     * fragment's layout, so they stay null when loadData returns early or there is no activity.
     */
    private ImageView createButton;
    private ImageView searchButton;
    private TextView filterText;
    private TextView titleText;
    private RelativeLayout filterBar;
    @ViewInject(R.id.ws_login_hint)
    private View loginTipView;
    @ViewInject(R.id.ws_empty_view)
    private View emptyView;
    @ViewInject(R.id.ws_error_view)
    private View emptyRetryView;

    @ViewInject(R.id.ws_refresh_layout)
    private PullToRefreshLayout refreshLayout;
    @ViewInject(R.id.ws_list_view)
    private PullableListView listView;

    /**
     * Index into filterList of the filter sent with every item request; set by showFilterPopup and
     * by the filter popup listener.
     */
    private int selectedFilterIndex;
    /**
     * 工单总数文本
     */
    private TextView countText;
    /**
     * 工单排序类型文本
     */
    private TextView sortText;
    /**
     * 排序弹窗的锚点视图
     */
    private View sortAnchor;
    /**
     * 当前的排序选项
     */
    private SortOption currentSort;
    /**
     * 工单排序类型弹窗
     */
    private AnimatedPopupWindow sortPopup;
    /**
     * 工单类型筛选弹窗
     */
    private CheckPopup filterPopup;
    /**
     * 工单的排序选项
     */
    private List<SortOption> sortOptions = new ArrayList<>();
    /**
     * 各列表页的状态
     */
    private List<TabState> tabStates = new ArrayList<>();
    /**
     * 当前列表页
     */
    private int currentTab = 0;
    /**
     * 工单类型列表
     */
    private List<WorkSheetFilterEntry> filterList = new ArrayList<>();
    /**
     * 通过NIMClient监听消息变化
     */
    private Observer<CustomNotification> notificationObserver = message -> {
        CommandAttachment customAttachment = (CommandAttachment) message.getAttachment();
        if (customAttachment == null) {
            return;
        }
        // Command 115 refreshes the badge, reloads the current tab from offset 0 and scrolls it
        // back to the top; command 601 only reloads. The size check keeps the scroll from reading
        // a tab that createTab has not registered yet.
        if (customAttachment.getCmdId() == 115) {
            refreshPendingCount();
            loadItems(true);
            if (tabStates.size() > currentTab) {
                TabState tab = tabStates.get(currentTab);
                tab.listView.setSelectionAfterHeaderView();
            }
        } else if (customAttachment.getCmdId() == 601) {
            GroupListNotification attachment = (GroupListNotification) customAttachment;
            loadItems(true);
        }
    };

    /**
     * 获取当前排序选项的显示文本
     */
    private String getSortLabel() {
        // Null only before initSortPopup has picked the first option.
        if (currentSort == null) {
            return null;
        }
        return currentSort.getLabel();
    }

    /**
     * 获取当前排序选项在排序列表中的位置
     */
    private int indexOfCurrentSort() {
        // Linear scan of sortOptions that falls back to position 0 when no option matches, so
        // callers treat a missing sort like the first one.
        for (int i = 0; i < sortOptions.size(); i++) {
            if (sortOptions.get(i).getKey() == currentSort.getKey()) {
                return i;
            }
        }
        return 0;
    }

    /**
     * 判断当前排序选项是否在排序列表中
     */
    private boolean hasCurrentSort() {
        // Same scan as indexOfCurrentSort, but it reports a miss instead of folding it into index
        // 0, so updateView can tell the two cases apart.
        int pos = -1;
        for (int i = 0; i < sortOptions.size(); i++) {
            if (sortOptions.get(i).getKey() == currentSort.getKey()) {
                pos = i;
                break;
            }
        }
        return !(pos < 0);
    }

    /**
     * 获取工单类型筛选列表
     */
    private void loadFilters() {
        // On a 200 reply the result replaces filterList, the saved selection is matched by id and
        // the filter popup is rebuilt. A failed or empty reply leaves filterPopup unset, so filter
        // taps do nothing and loadItems cannot build a request.
        FragmentCallback<QiyukfApiBase<List<WorkSheetFilterEntry>>> filterListCallback = new FragmentCallback<QiyukfApiBase<List<WorkSheetFilterEntry>>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<List<WorkSheetFilterEntry>> response) {
                if (response != null && response.getCode() == 200) {
                    filterList = response.getResult();
                    if (filterList != null && filterList.size() > 0) {
                        List<String> filterNameList = new ArrayList<>();
                        String selectedFilter = PrefsStore.getStringPref(KEY_SELECTED_WORK_FILTER);
                        WorkSheetFilterEntry lastSelectedFilter = null;
                        if (!TextUtils.isEmpty(selectedFilter)) {
                            lastSelectedFilter = new Gson().fromJson(selectedFilter, WorkSheetFilterEntry.class);
                        }
                        // index stays 0 when nothing is saved or no id matches. Example: a saved
                        // entry whose id equals the third entry's id gives index 2.
                        int index = 0;
                        for (int i = 0; i < filterList.size(); i++) {
                            filterNameList.add(filterList.get(i).getName());
                            if (lastSelectedFilter != null && filterList.get(i).getId() == lastSelectedFilter.getId()) {
                                index = i;
                            }
                        }
                        showFilterPopup(filterNameList.toArray(new String[filterNameList.size()]), index);
                        // With false, updateTabs only starts a refresh when the current tab has
                        // never loaded successfully, so reloading filters does not throw away a
                        // list already shown.
                        updateTabs(false);
                    }
                }
            }
        };
        RPCApiFactory.create(QiyukfApi.class).getWorkSheetFilterList(100,
                0,
                true,
                PrefsStore.getTokenValue()
        ).enqueue(filterListCallback);

    }

    /**
     * 获取工单列表数据
     *
     * @param refresh 是否从头刷新，否则加载更多
     */
    private void loadItems(boolean refresh) {

        // Nothing happens before createTab has registered a tab. Without filters no request can be
        // built, so the indicator is set to state 1, as applyStatus does on failure, and the call
        // ends.
        if (tabStates.size() == 0 || tabStates.size() <= currentTab) {
            return;
        }
        if (filterList == null || filterList.size() == 0) {
            tabStates.get(currentTab).refreshLayout.setRefreshState(1);
            return;
        }
        // The loader captures the tab and the refresh flag now, so a reply is applied in the mode
        // it was requested in even if another load starts meanwhile.
        WorkSheetLoader loader = new WorkSheetLoader(tabStates.get(currentTab), refresh);
        FragmentCallback<QiyukfApiBase<JsonObject>> gteWorkSheetItemsCallback = new FragmentCallback<QiyukfApiBase<JsonObject>>(this) {

            @Override
            public void onResponse(QiyukfApiBase<JsonObject> response) {
                // Replies that arrive after the fragment is detached are dropped before they touch
                // any view.
                if (response == null || !isAdded()) {
                    return;
                }
                // A missing result is passed on with null items, which counts as a failure, but
                // its code still reaches the 16001 and 8805 checks in onResponse.
                if (response.getResult() == null) {
                    loader.onResponse(response.getCode(), null, 0);
                    return;
                }
                JsonObject jsonObject = response.getResult();
                List<WorkSheetItem> list = new ArrayList<>();
                // Without a list field the page counts as empty rather than failed, so a 200 reply
                // still succeeds.
                if (jsonObject.has("list")) {
                    list = new Gson().fromJson(jsonObject.getAsJsonArray("list"),
                            new TypeToken<List<WorkSheetItem>>() {
                            }.getType());
                }

                loader.onResponse(response.getCode(), list, Integer.parseInt(response.getTotal()));
            }

            @Override
            public void onFail(Call<QiyukfApiBase<JsonObject>> call, Throwable t) {
                super.onFail(call, t);
                // A transport failure first shows the failed state (the retry view if the list is
                // empty). Then code 201 with null items makes applyStatus end the indicator in
                // state 1.
                tabStates.get(currentTab).updateView(true);
                loader.applyStatus(201, null);
            }
        };

        // A refresh asks for offset 0; load more uses the number of items already held. For
        // example, 30 loaded items give offset 30 and request the next 15. The filter id and sort
        // key come from the current selections, so loadFilters and initSortPopup must have run
        // first.
        RPCApiFactory.create(QiyukfApi.class).getWorkSheetItems(PAGE_LIMIT,
                refresh ? 0 : tabStates.get(currentTab).items.size(),
                filterList.get(selectedFilterIndex).getId(),
                currentSort.getKey(),
                "Android",
                String.valueOf(85),
                PrefsStore.getTokenValue()
        ).enqueue(gteWorkSheetItemsCallback);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_ws_new;
    }

    /**
     * 初始化标题栏中的控件
     */
    private void initViews() {
        // Without a host activity none of the title-bar views are bound and none of the click
        // handlers below are installed.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        createButton = (ImageView) activity.findViewById(R.id.title_create_button);
        searchButton = (ImageView) activity.findViewById(R.id.title_search_button);
        filterText = (TextView) activity.findViewById(R.id.filter_text);
        titleText = (TextView) activity.findViewById(R.id.filter_hint_text);
        filterBar = (RelativeLayout) activity.findViewById(R.id.filter_bar);
        countText = (TextView) activity.findViewById(R.id.item_count_text);
        sortText = (TextView) activity.findViewById(R.id.sort_text);
        sortAnchor = activity.findViewById(R.id.content_layout);
        // The sort bar stays hidden until updateView has a result to show.
        sortAnchor.setVisibility(View.GONE);
        createButton.setOnClickListener(v -> {
            // Request code 40 is matched in onActivityResult, where an OK result refreshes the
            // current tab.
            startActivityForResult(new Intent(getContext(), WorkSheetTemplateListActivity.class), 40);
            Analytics.trackEvent("aos_staff_worksheet", "staff_worksheet", "创建工单");
        });
        searchButton.setOnClickListener(v -> {
            startActivity(new Intent(getContext(), SearchWorkSheetActivity.class));
            Analytics.trackEvent("aos_staff_worksheet", "staff_worksheet", "搜索");
        });
        filterText.setOnClickListener(v -> {
            // filterPopup is only built after the filter list arrives, so taps before that do
            // nothing.
            PopupWindow popup = filterPopup;
            if (popup != null) {
                popup.showAsDropDown(filterBar);
            }
        });
    }

    /**
     * 初始化排序选项
     */
    private void initSortOptions() {
        // The list is cleared first so repeated calls don't duplicate options. The first entry is
        // the default that several fallbacks reset to.
        sortOptions.clear();
        sortOptions.add(new SortOption("ct", "创建时间"));
        sortOptions.add(new SortOption("ut", "更新时间"));
        sortOptions.add(new SortOption("pr", "优先级"));
    }

    /**
     * 初始化排序弹窗
     */
    private void initSortPopup() {
        initSortOptions();
        currentSort = sortOptions.get(0);
        // The items are rebuilt and the current sort is marked again on each tap, so the popup
        // matches sortOptions and currentSort at that moment.
        sortText.setOnClickListener(v -> {
            String[] options = new String[sortOptions.size()];
            for (int i = 0; i < options.length; i++) {
                options[i] = sortOptions.get(i).getLabel();
            }
            sortPopup.setItems(options);
            sortPopup.setSelectedIndex(indexOfCurrentSort());
            sortPopup.showAsDropDown(sortAnchor);
        });

        sortPopup = new AnimatedPopupWindow(getContext());
        sortPopup.setOnItemSelectedListener(new AnimatedPopupWindow.ItemSelectListener() {
            @Override
            public void onSelect(int index) {
                SortOption selectedSort = sortOptions.get(index);
                // Choosing the option already in use does nothing. Otherwise startRefresh fires
                // RefreshHandler.onRefresh, which reloads from offset 0 with the new key.
                if (currentSort.getKey() != selectedSort.getKey()) {
                    currentSort = selectedSort;
                    sortText.setText(getSortLabel());
                    tabStates.get(currentTab).refreshLayout.startRefresh();
                }
            }
        });
    }

    /**
     * Builds a new CheckPopup on each call with the given index preselected. Choosing an entry
     * stores the whole filter entry as JSON, so loadFilters can restore it by id later, and then
     * reloads the list from the top.
     */
    private void showFilterPopup(final String[] filterOptions, int index) {
        filterText.setText(filterOptions[index]);
        selectedFilterIndex = index;
        filterPopup = new CheckPopup(getContext(), filterOptions, index);
        filterPopup.setListener(filterIndex -> {
            selectedFilterIndex = filterIndex;
            filterPopup.setSelectedIndex(filterIndex);
            filterText.setText(filterOptions[filterIndex]);
            PrefsStore.putStringPref(KEY_SELECTED_WORK_FILTER, new Gson().toJson(filterList.get(filterIndex)));
            loadItems(true);
        });
    }

    @Override
    protected void loadData() {
        // When the feature is off only the login hint is shown. No views, tabs or requests are set
        // up, so onResume and loadItems find tabStates empty and return.
        if (!AccountSession.isWorksheetEnabled()) {
            loginTipView.setVisibility(View.VISIBLE);
            refreshLayout.setVisibility(View.GONE);
            return;
        }
        // Order matters: the tab must exist before the filter reply calls updateTabs, and
        // initSortPopup must set currentSort before any loadItems builds a request.
        initViews();
        createTab(currentTab, refreshLayout, listView);
        initSortPopup();
        loadFilters();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The observer is registered here and removed in onDestroy, so notifications are handled
        // for the fragment's whole lifetime, including while another main tab is shown.
        refreshPendingCount();
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // requestCode 1: 从详情列表进入
        if (requestCode == 1 && resultCode == 10) {
            // Request code 1 comes from the detail launch in the list click handler; result 10
            // refreshes only the tabs that have loaded before.
            for (TabState tab : tabStates) {
                if (tab.loaded) {
                    tab.refreshLayout.startRefresh();
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 40) {
            updateTabs(true);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCurrent() {
        super.onCurrent();
        adminSwitchView.setVisibility(AccountSession.isAdmin() ? View.VISIBLE : View.GONE);
        WorkSheetManager.getInstance().cancelNotifications();
        // The null check covers the case where initViews never ran; onLeave reverses the same four
        // views.
        if (createButton != null) {
            createButton.setVisibility(View.VISIBLE);
            searchButton.setVisibility(View.VISIBLE);
            filterText.setVisibility(View.VISIBLE);
            titleText.setVisibility(View.GONE);
        }

        Analytics.trackEvent("aos_staff_under_tab", "staff_under_tab", "工单");
    }

    @Override
    public void onDestroy() {
        // Removing the observer here keeps notifications from calling loadItems on a destroyed
        // fragment.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, false);
        super.onDestroy();
    }

    @Override
    public void onLeave() {
        super.onLeave();
        if (createButton != null) {
            createButton.setVisibility(View.GONE);
            searchButton.setVisibility(View.GONE);
            filterText.setVisibility(View.GONE);
            titleText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (tabStates.size() == 0) {
            return;
        }
        List<Long> workSheetIdList = WorkSheetManager.getInstance().getPendingIds();
        TabState tabState = tabStates.get(currentTab);
        List<WorkSheetItem> workSheetItems = tabState.items;
        // Ids recorded by WorkSheetManager are marked read in the current tab only and then
        // cleared. When either list is empty, the ids are kept for a later resume.
        if (workSheetIdList.size() == 0 || workSheetItems.size() == 0) {
            return;
        }
        for (long id : workSheetIdList) {
            for (WorkSheetItem item : workSheetItems) {
                if (item.getId() == id) {
                    item.setIsRead(true);
                }
            }
        }
        WorkSheetManager.getInstance().clearPendingIds();
        tabState.updateView(false);
    }

    @SuppressWarnings("unchecked")
    private void createTab(final int tabType, PullToRefreshLayout refreshLayout, PullableListView listView) {
        // The footer's empty_hint view becomes the tab's countText, the end-of-list hint that
        // applyStatus shows; passing false to addFooterView makes the footer not selectable.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_load_more, listView, false);
        listView.addFooterView(view, null, false);

        final List<WorkSheetItem> items = new ArrayList<>();
        final BaseListAdapter<WorkSheetItem> adapter = new BaseListAdapter<>(getContext(), items,
                new ViewHolderFactory(WorkSheetItemBinder.class));
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, child, position, id) -> {
            // Collects the clicked item and every item after it. The footer reports a null item
            // and is skipped by the null check.
            ArrayList<WorkSheetItem> itemList = new ArrayList<>();
            for (int i = position; i < parent.getAdapter().getCount(); i++) {
                if (parent.getAdapter().getItem(i) != null && parent.getAdapter().getItem(i) instanceof WorkSheetItem) {
                    itemList.add((WorkSheetItem) parent.getAdapter().getItem(i));
                }
            }
            final WorkSheetItem itemSelected = (WorkSheetItem) parent.getAdapter().getItem(position);

            // The page descriptor carries the current offset, filter id and sort key, so the
            // detail screen can keep paging the same query. Request code 1 routes its result back
            // to onActivityResult.
            final WorkSheetItemPage listData = new WorkSheetItemPage();
            listData.setType(tabType);
            listData.setOffset(items.size());
            listData.setNeedNextBtn(true);
            listData.setItems(itemList);
            listData.setWorkSheetFilterId(filterList.get(selectedFilterIndex).getId());
            listData.setSortBy(currentSort.getKey());
            WorkSheetDetailActivity.launchFromFragmentWithData(this, 1, listData);

            // 标记已读
            if (itemSelected.isRead()) {
                return;
            }

            // Only a 200 reply marks the item read, redraws the list and lowers the tab badge by
            // one. On failure the item stays unread, and the next click tries again.
            WorkSheetService.resetBadge(itemSelected.getId(), "pending", (code, data) -> {
                if (code == 200) {
                    itemSelected.setIsRead(true);
                    adapter.notifyDataSetChanged();
                    getTabData().setBadgeCount(getTabData().getBadgeCount() - 1);
                }
            });
        });

        TabState tab = new TabState();
        tab.tabType = tabType;
        tab.adapter = adapter;
        tab.listView = listView;
        tab.items = items;
        tab.refreshLayout = refreshLayout;
        tab.countText = view.findViewById(R.id.empty_hint);

        // This listener is the entry point for both pull-down and load-more requests on this tab.
        refreshLayout.setOnRefreshListener(new RefreshHandler(tab));

        // Load more starts enabled; applyStatus turns it off once a page shorter than PAGE_LIMIT
        // arrives.
        listView.setLoadMoreState(true, true);
        tabStates.add(tab);
    }

    private void updateTabs(boolean refresh) {
        // Picks the tab whose tabType equals currentTab, falling back to the first tab, shows only
        // that tab and hides the retry view. It requires at least one tab. A refresh starts when
        // one is asked for or when the tab has no successful load yet.
        TabState currentTab = tabStates.get(0);
        for (int i = 0; i < tabStates.size(); i++) {
            TabState tabState = tabStates.get(i);
            tabState.refreshLayout.setVisibility(tabState.tabType == this.currentTab ? View.VISIBLE : View.GONE);
            if (tabState.tabType == this.currentTab) {
                currentTab = tabState;
            }
        }

        // The empty view is shown only after a successful load that returned nothing, never for a
        // tab still waiting for its first reply.
        emptyView.setVisibility(currentTab.loaded && currentTab.items.isEmpty() ? View.VISIBLE : View.GONE);
        emptyRetryView.setVisibility(View.GONE);

        if (refresh || !currentTab.loaded) {
            currentTab.refreshLayout.startRefresh();
        }
    }

    /**
     * 判断本次加载到的分页数据是否存在，存在则去重
     */
    private void removeDuplicates(TabState tabState, List<WorkSheetItem> list) {
        // Removes entries from the incoming page, not from the held items, when their id is
        // already shown. Example: held ids 1, 2, 3 and a page of 3, 4 leave only 4 to append.
        // Removing through the iterator avoids a ConcurrentModificationException in the inner
        // loop.
        for (WorkSheetItem item : tabState.items) {
            for (Iterator<WorkSheetItem> iterator = list.iterator(); iterator.hasNext(); ) {
                WorkSheetItem another = iterator.next();
                if (item.getId() == another.getId()) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * 缓存已获得到的工单数据
     */
    private void cacheItems(boolean refresh, List<WorkSheetItem> items) {
        // Called only for tabs whose tabType is 1. A refresh replaces the manager's copy and load
        // more extends it, matching how appendItems treats the tab's own list.
        if (refresh) {
            WorkSheetManager.getInstance().setItems(items);
        } else {
            WorkSheetManager.getInstance().addItems(items);
        }
    }

    /**
     * 从服务器获取待处理数量
     */
    private void refreshPendingCount() {
        // Sets the tab badge to the server's pending count on a 200 reply with data; failures
        // leave the badge as it was.
        WorkSheetService.getBadge((code, data) -> {
            if (code == 200 && data != null) {
                getTabData().setBadgeCount(data.getPending());
            }
        });
    }

    /**
     * 排序选项：包含显示文本与排序字段
     */
    class SortOption {

        String label;
        String key;

        /**
         * Arguments are key then label. The key is sent to the server as the sort field, and the
         * label is shown in the sort text and the popup.
         */
        public SortOption(String key, String label) {
            this.key = key;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        public String getKey() {
            return key;
        }
    }

    /**
     * 单个列表页的状态
     */
    private class TabState {

        /**
         * tabType is compared with the fragment's currentTab to decide visibility. loaded becomes
         * true after the first successful refresh and is never reset.
         */
        private int tabType;
        private BaseListAdapter<WorkSheetItem> adapter;
        private PullableListView listView;
        private List<WorkSheetItem> items;
        private PullToRefreshLayout refreshLayout;
        private TextView countText;
        private int totalCount;
        private boolean loaded;

        /**
         * A true refresh means the last load failed: with an empty list this shows the retry view
         * and hides the sort bar; otherwise the list, count and sort text are redrawn. A sort no
         * longer found in sortOptions is replaced by the first option, with a toast.
         */
        private void updateView(boolean refresh) {
            if (!hasCurrentSort()) {
                ToastUtil.showShortRes(R.string.worksheet_current_sort_not_snapshot_need_change);
                currentSort = sortOptions.get(0);
            } else {
                currentSort = sortOptions.get(indexOfCurrentSort());
            }
            sortAnchor.setVisibility((refresh && items.isEmpty()) ? View.GONE : View.VISIBLE);
            // getString needs the fragment to be attached, hence the check.
            if (isAdded()) {
                WorkSheetFragment.this.countText.setText(getString(R.string.worksheet_item_count, totalCount));
            }
            sortText.setText(getSortLabel());
            adapter.notifyDataSetChanged();
            // The shared empty and retry views only follow the visible tab.
            if (currentTab == this.tabType) {
                if (refresh && items.isEmpty()) {
                    emptyView.setVisibility(View.GONE);
                    emptyRetryView.setVisibility(View.VISIBLE);
                    // Tapping retry restarts a pull-down refresh, which reloads from offset 0.
                    emptyRetryView.setOnClickListener(v -> refreshLayout.startRefresh());
                } else {
                    emptyRetryView.setVisibility(View.GONE);
                    emptyView.setVisibility(CollectionUtil.isNullOrEmpty(items) ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    private class WorkSheetLoader {
        private TabState tabState;
        private boolean refresh;

        WorkSheetLoader(TabState state, boolean refresh) {
            this.tabState = state;
            this.refresh = refresh;
        }

        /**
         * success needs both code 200 and a list; state 0 ends the indicator as a success and 1 as
         * a failure. A page shorter than PAGE_LIMIT ends paging. With 15 per page, 7 items show
         * the end hint and disable load more; 0 items disable it without the hint; exactly 15 keep
         * load more enabled.
         */
        private void applyStatus(int code, List<WorkSheetItem> items) {
            boolean success = code == 200 && items != null;

            if (refresh) {
                tabState.refreshLayout.setRefreshState(success ? 0 : 1);
                tabState.loaded |= success;
            } else {
                tabState.refreshLayout.setLoadMoreState(success ? 0 : 1);
            }

            if (success) {
                boolean noMore = items.size() < PAGE_LIMIT;
                tabState.countText.setVisibility(noMore && !items.isEmpty() ? View.VISIBLE : View.GONE);
                tabState.listView.setLoadMoreState(true, !noMore);
            }
        }

        /**
         * A refresh clears the list first so its page replaces the old rows. Load more keeps them
         * and drops overlaps through removeDuplicates. totalCount comes from the reply, not from
         * the list size.
         */
        private void appendItems(List<WorkSheetItem> items, int total) {
            if (refresh) {
                tabState.items.clear();
            }

            removeDuplicates(tabState, items);
            tabState.items.addAll(items);
            tabState.totalCount = total;
            tabState.updateView(false);
        }

        public void onResponse(int code, List<WorkSheetItem> items, int total) {
            // 工单功能已到期
            if (code == 16001) {
                MessageToast.show(3, "贵司工单功能已到期被停用，请重新登录");
                return;
            }

            // Switches to the default sort and starts a fresh refresh instead of showing this
            // result; if the default sort is already in use, the result is shown as a failure.
            if (code == 8805) {
                ToastUtil.showShortRes(R.string.worksheet_current_sort_not_snapshot_need_change);
                if (indexOfCurrentSort() != 0) {
                    currentSort = sortOptions.get(0);
                    sortText.setText(getSortLabel());
                    tabState.refreshLayout.startRefresh();
                    return;
                }
            }

            // A failure after the status update shows the failed state; an 8805 reply while the
            // default sort is already chosen also ends here.
            applyStatus(code, items);
            if (code != 200 || items == null) {
                tabState.updateView(true);
                return;
            }
            // Only tabs whose tabType is 1 are mirrored into WorkSheetManager.
            if (tabState.tabType == 1) {
                cacheItems(refresh, items);
            }

            appendItems(items, total);
        }
    }

    /**
     * 刷新的加载与刷新事件类
     */
    private class RefreshHandler implements PullToRefreshLayout.OnRefreshListener {

        RefreshHandler(TabState tab) {
        }

        /**
         * Both callbacks act on the fragment's current tab through loadItems.
         */
        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // 加载更多
            loadItems(false);
        }

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // 下拉刷新
            refreshPendingCount();
            // The staff group list is refreshed on every pull and stored when the request succeeds.
            WorkSheetService.getMyGroups((code, data) -> {
                if (code == 200) {
                    SessionManager2.getInstance().setStaffGroupList(data);
                }
            });
            // The list reload starts right away and does not wait for the group or badge requests
            // to finish.
            loadItems(true);
        }
    }
}
