/*
 * Shows a paged, filterable and sortable list of work sheets inside a main-screen tab. Once login
 * is confirmed, initContent wires the title-bar controls, builds one ListTab around the
 * pull-to-refresh list, sets up the sort menu and requests the filter list. When the filters
 * arrive, the saved filter is restored and the tab's first refresh starts. Each refresh or
 * load-more goes through loadWorkSheetItems, whose LoadCallback merges the page into the tab's
 * item list and updates the footer, empty and error views. Custom notifications, activity results
 * and onResume reuse that load path or mark items read, and the tab badge follows the server's
 * pending count.
 */
package com.qiyukf.desk.ui.main.staff.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.Observer;
import com.qiyukf.desk.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.protocol.CommandAttachment;
import com.qiyukf.desk.protocol.notification.GroupListNotification;
import com.qiyukf.desk.ui.main.TabPage;
import com.qiyukf.desk.ui.worksheet.activity.SearchWorkSheetActivity;
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetDetailActivity;
import com.qiyukf.desk.ui.worksheet.activity.WorkSheetTemplateListActivity;
import com.qiyukf.desk.widget.pulltorefresh.PullToRefreshLayout;
import com.qiyukf.desk.widget.pulltorefresh.PullableListView;
import com.qiyukf.desk.worksheet.model.TaskCount;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.FragmentCallback;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.qiyukfapi.WorkSheetFilterEntry;
import com.qiyukf.rpcinterface.response.worksheet.WorkSheetItem;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import app.annotation.FieldTag;
import app.session.AccountSession;
import app.session.MessageToast;
import app.session.SessionManager2;
import app.session2.PrefsStore;
import app.ui.dialog.AnimatedPopupWindow;
import app.ui.dialog.CheckPopup;
import app.util2.CollectionUtil;
import app.worksheet.WorkSheetManager;
import app.worksheet.WorkSheetService;
import app.worksheet.model.WorkSheetItemPage;
import adapter.WorkSheetItemBinder;
import util2.ToastUtil;
import com.qiyukf.rpcinterface.model.ApiResponse;
import com.qiyukf.desk.base.adapter.BaseListAdapter;
import com.qiyukf.desk.base.adapter.ViewHolderFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;

public class WorkSheetListFragment extends TabPage {

    @FieldTag(R.id.ws_login_hint)
    private View loginHintView;

    @FieldTag(R.id.ws_list_view)
    private PullableListView listView;

    @FieldTag(R.id.ws_refresh_layout)
    private PullToRefreshLayout refreshLayout;

    @FieldTag(R.id.ws_empty_view)
    private View emptyView;

    @FieldTag(R.id.ws_error_view)
    private View errorView;

    private ImageView createButton;

    private ImageView searchButton;

    private TextView filterText;

    private TextView filterHintText;

    private RelativeLayout filterBar;

    /**
     * Position in filterEntries of the filter in use; its entry id is sent with every list request
     * and with the page handed to the detail screen.
     */
    private int selectedFilterIndex;

    private TextView itemCountText;

    private TextView sortText;

    /**
     * The content_layout view found in initViews: hidden there, shown again by ListTab.refreshList
     * unless a load failed with nothing listed, and used as the sort popup's anchor.
     */
    private View sortAnchorView;

    private CheckPopup filterPopup;

    private AnimatedPopupWindow sortPopup;

    /**
     * Filled by initSortOptions; index 0 is the default that the code falls back to whenever the
     * current sort is rejected or not found.
     */
    private List<SortOption> sortOptions = new ArrayList<>();

    private SortOption currentSortOption;

    /**
     * Holds one entry per initListTab call; it stays empty when the user is not logged in, which
     * is why loadWorkSheetItems and onResume check its size first.
     */
    private List<ListTab> listTabs = new ArrayList<>();

    /**
     * Matched against each ListTab.type to choose the visible tab; it stays 0 and is also passed
     * to initListTab as the tab's type.
     */
    private int currentTabIndex = 0;

    /**
     * Replaced wholesale by the filter-list response; an empty list makes loadWorkSheetItems end
     * the refresh without a request.
     */
    private List<WorkSheetFilterEntry> filterEntries = new ArrayList<>();

    /**
     * Registered in onActivityCreated and unregistered in onDestroy, so notifications reach
     * onCustomNotification only while the fragment exists.
     */
    private Observer<CustomNotification> notificationObserver = notification -> onCustomNotification(notification);

    public WorkSheetListFragment() {
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_ws_new;
    }

    @Override
    protected void initContent() {
        // Without a login, only the hint is shown and no views, tabs or menus are built;
        // createButton stays null and listTabs stays empty, which the guards in onCurrent,
        // onLeave, onResume and loadWorkSheetItems depend on.
        if (!AccountSession.isLoggedIn()) {
            this.loginHintView.setVisibility(View.VISIBLE);
            this.refreshLayout.setVisibility(View.GONE);
            return;
        }
        // The order matters: initSortMenu needs sortText from initViews, and the filter callback
        // started by loadFilterList calls refreshTabVisibility, which reads listTabs.get(0) and so
        // needs initListTab to have run.
        initViews();
        initListTab(this.currentTabIndex, this.refreshLayout, this.listView);
        initSortMenu();
        loadFilterList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Fetches the pending count for the tab badge as soon as the activity exists,
        // independently of the list load.
        registerPendingCountListener();
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, true);
    }

    /**
     * Requests up to 100 filters from offset 0. The list itself is first loaded only from this
     * callback: refreshTabVisibility(false) starts a refresh because the tab has not loaded yet,
     * and that refresh reaches loadWorkSheetItems through RefreshListener.
     */
    private void loadFilterList() {
        FragmentCallback<QiyukfApiBase<List<WorkSheetFilterEntry>>> call = new FragmentCallback<QiyukfApiBase<List<WorkSheetFilterEntry>>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<List<WorkSheetFilterEntry>> response) {
                if (response != null && response.getCode() == 200) {
                    filterEntries = response.getResult();
                    if (filterEntries != null && filterEntries.size() > 0) {
                        List<String> items = new ArrayList<>();
                        int selected = 0;
                        // The key holds the last chosen filter as JSON, written by
                        // onFilterSelected; only its id is compared here.
                        String cached = PrefsStore.getStringPref("KEY_SELECTED_WORK_FILTER");
                        WorkSheetFilterEntry entry = null;
                        if (!TextUtils.isEmpty(cached)) {
                            Gson gson = new Gson();
                            entry = gson.fromJson(cached, WorkSheetFilterEntry.class);
                        }
                        for (int i = 0; i < filterEntries.size(); i++) {
                            items.add(filterEntries.get(i).getName());
                            // Selects the entry whose id matches the saved filter. If none
                            // matches, or nothing was saved, index 0 stays selected; for example,
                            // a saved id missing from the new list falls back to the first filter.
                            if (entry != null && filterEntries.get(i).getId() == entry.getId()) {
                                selected = i;
                            }
                        }
                        String[] names = new String[items.size()];
                        items.toArray(names);
                        initFilterMenu(names, selected);
                        refreshTabVisibility(false);
                    }
                }
            }
        };
        QiyukfApi api = RPCApiFactory.create(QiyukfApi.class);
        api.getWorkSheetFilterList(100, 0, true, PrefsStore.getTokenValue()).enqueue(call);
    }

    private String getCurrentSortLabel() {
        if (currentSortOption == null) {
            return null;
        }
        return currentSortOption.getLabel();
    }

    /**
     * Linear search that returns 0 when no option matches, so callers always get a valid index
     * into sortOptions.
     */
    private int indexOfCurrentSort() {
        for (int i = 0; i < sortOptions.size(); i++) {
            if (sortOptions.get(i).getValue() == currentSortOption.getValue()) {
                return i;
            }
        }
        return 0;
    }

    private void initSortMenu() {
        initSortOptions();
        // Starts with the first option ("ct") on every initContent; the sort choice is not saved
        // like the filter.
        currentSortOption = sortOptions.get(0);
        sortText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] items = new String[sortOptions.size()];
                for (int i = 0; i < items.length; i++) {
                    items[i] = sortOptions.get(i).getLabel();
                }
                // Labels and the checked index are rebuilt on each click, so the popup reflects
                // any reset to the default sort made by LoadCallback or ListTab.refreshList.
                sortPopup.setItems(items);
                sortPopup.setSelectedIndex(indexOfCurrentSort());
                sortPopup.showAsDropDown(sortAnchorView);
            }
        });
        // The popup is created after the click listener is set, which works because the listener
        // reads sortPopup only when the user clicks.
        sortPopup = new AnimatedPopupWindow(getContext());
        sortPopup.setOnItemSelectedListener(new AnimatedPopupWindow.ItemSelectListener() {
            @Override
            public void onSelect(int i) {
                SortOption option = sortOptions.get(i);
                // Choosing the option already in use does nothing; only a different value starts a
                // reload from offset 0.
                if (currentSortOption.getValue() != option.getValue()) {
                    currentSortOption = option;
                    sortText.setText(getCurrentSortLabel());
                    loadWorkSheetItems(true);
                }
            }
        });
    }

    /**
     * filterNames is captured by the popup listener so onFilterSelected can show the chosen name
     * without looking it up again.
     */
    private void initFilterMenu(final String[] filterNames, final int selectedIndex) {
        this.filterText.setText(filterNames[selectedIndex]);
        this.selectedFilterIndex = selectedIndex;
        this.filterPopup = new CheckPopup(getContext(), filterNames, selectedIndex);
        this.filterPopup.setListener(i -> onFilterSelected(filterNames, i));
    }

    private void initViews() {
        Activity a = getActivity();
        if (a == null) {
            return;
        }
        // These views are looked up through the host activity's window, which holds this
        // fragment's layout (fragment_ws_new).
        this.createButton = a.findViewById(R.id.title_create_button);
        this.searchButton = a.findViewById(R.id.title_search_button);
        this.filterText = a.findViewById(R.id.filter_text);
        this.filterHintText = a.findViewById(R.id.filter_hint_text);
        this.filterBar = a.findViewById(R.id.filter_bar);
        this.itemCountText = a.findViewById(R.id.item_count_text);
        this.sortText = a.findViewById(R.id.sort_text);
        View viewById = a.findViewById(R.id.content_layout);
        this.sortAnchorView = viewById;
        // Stays hidden until a load finishes; ListTab.refreshList decides when it shows again.
        viewById.setVisibility(View.GONE);
        this.createButton.setOnClickListener(v -> onCreateClicked(v));
        this.searchButton.setOnClickListener(v -> onSearchClicked(v));
        this.filterText.setOnClickListener(v -> onFilterBarClicked(v));
    }

    private void onCreateClicked(View v) {
        // Request code 40 is matched in onActivityResult, where a successful result forces a
        // refresh.
        startActivityForResult(new Intent(getContext(), WorkSheetTemplateListActivity.class), 40);
    }

    private void onSearchClicked(View v) {
        startActivity(new Intent(getContext(), SearchWorkSheetActivity.class));
    }

    private void onFilterBarClicked(View v) {
        // filterPopup exists only after the filter list has loaded, so taps before that are
        // ignored.
        if (this.filterPopup != null) {
            this.filterPopup.showAsDropDown(this.filterBar);
        }
    }

    private void onFilterSelected(String[] filterNames, int index) {
        this.selectedFilterIndex = index;
        this.filterPopup.setSelectedIndex(index);
        this.filterText.setText(filterNames[index]);
        // Saves the whole chosen entry as JSON so the next loadFilterList can restore it by id,
        // then reloads the list from offset 0.
        PrefsStore.putStringPref("KEY_SELECTED_WORK_FILTER", new Gson().toJson(this.filterEntries.get(index)));
        loadWorkSheetItems(true);
    }

    /**
     * With refresh the request starts at offset 0; otherwise it starts after the items already
     * held. For example, with 30 items listed, a load-more asks for 15 items from offset 30.
     */
    private void loadWorkSheetItems(boolean refresh) {
        if (this.listTabs.size() == 0 || this.listTabs.size() <= this.currentTabIndex) {
            return;
        }
        if (this.filterEntries == null || this.filterEntries.size() == 0) {
            // Ends the pull-to-refresh with state 1, the same state used for failed loads, so the
            // spinner never stays stuck when no filter exists.
            this.listTabs.get(this.currentTabIndex).refreshLayout.finishRefresh(1);
            return;
        }
        ListTab tab = this.listTabs.get(this.currentTabIndex);
        int offset = refresh ? 0 : this.listTabs.get(this.currentTabIndex).items.size();
        // Built before the request so the response updates the tab and refresh mode captured now,
        // not whatever is current when the answer arrives.
        LoadCallback callback = new LoadCallback(tab, refresh);
        FragmentCallback<QiyukfApiBase<JsonObject>> call = new FragmentCallback<QiyukfApiBase<JsonObject>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<JsonObject> response) {
                // Responses arriving after the fragment is detached are dropped before any view is
                // touched; one without a result is handled as a failed load.
                if (response == null || !WorkSheetListFragment.this.isAdded()) {
                    return;
                }
                if (response.getResult() == null) {
                    // A result-less response is passed with its code and null items, so
                    // onLoadResult still handles the special codes before treating it as a
                    // failure.
                    callback.onLoadResult(response.getCode(), null, 0);
                    return;
                }
                JsonObject result = response.getResult();
                // A result without a "list" array yields an empty page rather than null, which
                // counts as a successful load with no items.
                List<WorkSheetItem> items = new ArrayList<>();
                if (result.has("list")) {
                    Gson gson = new Gson();
                    items = gson.fromJson(result.getAsJsonArray("list"), new TypeToken<List<WorkSheetItem>>() {
                    }.getType());
                }
                callback.onLoadResult(response.getCode(), items, Integer.parseInt(response.getTotal()));
            }

            @Override
            public void onFail(Call<QiyukfApiBase<JsonObject>> call, Throwable t) {
                super.onFail(call, t);
                // A network failure first redraws the tab in error mode, then ends the refresh or
                // load-more under status 201, which handleLoadResult treats as no data.
                listTabs.get(currentTabIndex).refreshList(true);
                callback.handleLoadResult(201, null);
            }
        };
        QiyukfApi api = RPCApiFactory.create(QiyukfApi.class);
        // Page size 15 must match the isEnd check in handleLoadResult; the sort value sent is the
        // SortOption value, such as "ct".
        api.getWorkSheetItems(15, offset, this.filterEntries.get(this.selectedFilterIndex).getId(), this.currentSortOption.getValue(), "Android", String.valueOf(116), PrefsStore.getTokenValue()).enqueue(call);
    }

    private void onCustomNotification(CustomNotification notification) {
        CommandAttachment attachment = (CommandAttachment) notification.getAttachment();
        if (attachment == null) {
            return;
        }
        // Command 115 refreshes both the badge and the list.
        if (attachment.getCmdId() == 115) {
            registerPendingCountListener();
            loadWorkSheetItems(true);
            // After a refresh is triggered, the list is scrolled back to the top; like
            // loadWorkSheetItems, this waits for initListTab (the tab not yet opened has no list).
            if (this.listTabs.size() > this.currentTabIndex) {
                this.listTabs.get(this.currentTabIndex).listView.setSelectionAfterHeaderView();
            }
            return;
        }
        if (attachment.getCmdId() == 601) {
            GroupListNotification groupNotification = (GroupListNotification) attachment;
            // Command 601 only reloads the list; the cast attachment is not read further.
            loadWorkSheetItems(true);
        }
    }

    /**
     * Hands the detail screen every WorkSheetItem from the tapped row to the end of the adapter,
     * skipping the footer and any non-item rows. The page offset is the number of items already
     * loaded, so the detail screen can fetch more from where this list stopped, using the same
     * filter and sort.
     */
    private void onItemClicked(int tabType, List<WorkSheetItem> items, BaseListAdapter<WorkSheetItem> adapter, AdapterView<?> adapterView, View view, int position, long id) {
        ArrayList<WorkSheetItem> pendingItems = new ArrayList<>();
        for (int idx = position; idx < adapterView.getAdapter().getCount(); idx++) {
            if (adapterView.getAdapter().getItem(idx) != null && (adapterView.getAdapter().getItem(idx) instanceof WorkSheetItem)) {
                pendingItems.add((WorkSheetItem) adapterView.getAdapter().getItem(idx));
            }
        }
        WorkSheetItem selectedItem = (WorkSheetItem) adapterView.getAdapter().getItem(position);
        WorkSheetItemPage itemPage = new WorkSheetItemPage();
        itemPage.setType(tabType);
        itemPage.setOffset(items.size());
        itemPage.setNeedNextBtn(true);
        itemPage.setItems(pendingItems);
        itemPage.setWorkSheetFilterId(this.filterEntries.get(this.selectedFilterIndex).getId());
        itemPage.setSortBy(this.currentSortOption.getValue());
        // Request code 1 pairs with the result-code 10 branch in onActivityResult.
        WorkSheetDetailActivity.launchFromFragmentWithData(this, 1, itemPage);
        // Only an unread item triggers the badge reset; the row is marked read locally only after
        // the server answers 200.
        if (!selectedItem.isRead()) {
            WorkSheetService.resetBadge(selectedItem.getId(), "pending", (status, readItemResponse) -> onItemReadResult(selectedItem, adapter, status, readItemResponse));
        }
    }

    private void onItemReadResult(WorkSheetItem item, BaseListAdapter<WorkSheetItem> adapter, int status, ApiResponse readItemResponse) {
        if (status != 200) {
            return;
        }
        item.setIsRead(true);
        adapter.notifyDataSetChanged();
        // Lowers the badge by one locally instead of refetching the pending count.
        setTabBadgeCount(getTabData().getBadgeCount() - 1);
    }

    private void registerPendingCountListener() {
        WorkSheetService.getBadge((status, taskCount) -> onPendingCountLoaded(status, taskCount));
    }

    private void onPendingCountLoaded(int status, TaskCount taskCount) {
        if (status != 200 || taskCount == null) {
            return;
        }
        setTabBadgeCount(taskCount.getPending());
    }

    /**
     * A refresh replaces the manager's item list; a load-more appends the new page to it.
     */
    private void updateLocalReadCache(boolean refresh, List<WorkSheetItem> items) {
        if (refresh) {
            WorkSheetManager.getInstance().setItems(items);
        } else {
            WorkSheetManager.getInstance().addItems(items);
        }
    }

    /**
     * Clears first so repeated initContent calls do not duplicate options; the first argument is
     * the sort value sent to the server, the second the label shown in the popup.
     */
    private void initSortOptions() {
        this.sortOptions.clear();
        this.sortOptions.add(new SortOption("ct", "创建时间"));
        this.sortOptions.add(new SortOption("ut", "更新时间"));
        this.sortOptions.add(new SortOption("pr", "优先级"));
    }

    /**
     * tabType becomes ListTab.type, and it is the value refreshTabVisibility and refreshList
     * compare with currentTabIndex.
     */
    private void initListTab(int tabType, PullToRefreshLayout refreshLayout, PullableListView listView) {
        View emptyView = LayoutInflater.from(getContext()).inflate(R.layout.layout_load_more, listView, false);
        // The load-more footer is added as a non-selectable footer before setAdapter; its
        // empty_hint view becomes the tab's end-of-list hint.
        listView.addFooterView(emptyView, (Object) null, false);
        List<WorkSheetItem> items = new ArrayList<>();
        BaseListAdapter<WorkSheetItem> adapter = new BaseListAdapter<>(getContext(), items, new ViewHolderFactory(WorkSheetItemBinder.class));
        listView.setAdapter(adapter);
        // The click lambda captures this tab's own items list and adapter, which are the same
        // objects LoadCallback fills later.
        listView.setOnItemClickListener((adapterView, view, i, j) -> onItemClicked(tabType, items, adapter, adapterView, view, i, j));
        ListTab tab = new ListTab();
        tab.type = tabType;
        tab.adapter = adapter;
        tab.listView = listView;
        tab.items = items;
        tab.refreshLayout = refreshLayout;
        tab.emptyTextView = (TextView) emptyView.findViewById(R.id.empty_hint);
        refreshLayout.setOnRefreshListener(new RefreshListener(tab));
        // The load-more state starts enabled; handleLoadResult later enables it only while full
        // pages keep arriving.
        listView.setLoadMoreState(true, true);
        this.listTabs.add(tab);
    }

    private void refreshTabVisibility(boolean forceRefresh) {
        // Defaults to the first tab in case no tab's type equals currentTabIndex.
        ListTab currentTab = this.listTabs.get(0);
        for (int i = 0; i < this.listTabs.size(); i++) {
            ListTab tab = this.listTabs.get(i);
            tab.refreshLayout.setVisibility(tab.type == this.currentTabIndex ? View.VISIBLE : View.GONE);
            if (tab.type == this.currentTabIndex) {
                currentTab = tab;
            }
        }
        // The empty view appears only after a successful load that returned nothing, never before
        // the first load.
        this.emptyView.setVisibility(currentTab.hasLoaded && currentTab.items.isEmpty() ? View.VISIBLE : View.GONE);
        this.errorView.setVisibility(View.GONE);
        // Starting the refresh triggers RefreshListener.onRefresh, which does the actual loading.
        if (forceRefresh || !currentTab.hasLoaded) {
            currentTab.refreshLayout.startRefresh();
        }
    }

    @Override
    public void onCurrent() {
        super.onCurrent();
        // headerView comes from TabPage and is shown only while the session is active.
        this.headerView.setVisibility(AccountSession.isSessionActive() ? View.VISIBLE : View.GONE);
        WorkSheetManager.getInstance().cancelNotifications();
        // Views are null when initContent stopped at the login check, so the title controls are
        // left untouched.
        if (this.createButton == null) {
            return;
        }
        this.createButton.setVisibility(View.VISIBLE);
        this.searchButton.setVisibility(View.VISIBLE);
        this.filterText.setVisibility(View.VISIBLE);
        this.filterHintText.setVisibility(View.GONE);
    }

    @Override
    public void onLeave() {
        super.onLeave();
        if (this.createButton == null) {
            return;
        }
        this.createButton.setVisibility(View.GONE);
        this.searchButton.setVisibility(View.GONE);
        this.filterText.setVisibility(View.GONE);
        this.filterHintText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.listTabs.size() == 0) {
            return;
        }
        // Marks as read, in the current tab, any items the manager recorded as read elsewhere (for
        // instance in the detail screen), then clears the record so each id is applied once. The
        // nested loops compare every id with every item.
        List<Long> pendingIds = WorkSheetManager.getInstance().getPendingIds();
        ListTab tab = this.listTabs.get(this.currentTabIndex);
        List<WorkSheetItem> items = tab.items;
        if (pendingIds.size() != 0 && items.size() != 0) {
            for (Long pendingId : pendingIds) {
                for (WorkSheetItem item : items) {
                    if (item.getId() == pendingId.longValue()) {
                        item.setIsRead(true);
                    }
                }
            }
            WorkSheetManager.getInstance().clearPendingIds();
            tab.refreshList(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After the detail screen returns code 10, every tab that has loaded before is refreshed;
        // tabs never loaded are skipped.
        if (requestCode == 1 && resultCode == 10) {
            for (ListTab tab : this.listTabs) {
                if (tab.hasLoaded) {
                    tab.refreshLayout.startRefresh();
                }
            }
        } else if (resultCode == -1 && requestCode == 40) {
            refreshTabVisibility(true);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super.onDestroy ensures the observer does not keep calling into a
        // destroyed fragment.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, false);
        super.onDestroy();
    }

    /**
     * Pairs the sort value sent to the server with the label shown in the sort popup and sortText.
     */
    class SortOption {
        String label;
        String value;

        public SortOption(String value, String label) {
            this.value = value;
            this.label = label;
        }

        public String getLabel() {
            return this.label;
        }

        public String getValue() {
            return this.value;
        }
    }

    /**
     * Applies one page response to the tab and refresh mode it was created with.
     */
    private class LoadCallback {
        private boolean isRefresh;
        private ListTab tab;

        LoadCallback(ListTab tab, boolean isRefresh) {
            this.tab = tab;
            this.isRefresh = isRefresh;
        }

        public void onLoadResult(int status, List<WorkSheetItem> items, int total) {
            // 16001 returns before handleLoadResult. With 8805, the default sort is picked and a
            // new refresh started instead of showing this page; under the default sort it fails.
            if (status == 16001) {
                MessageToast.show(3, "贵司工单功能已到期被停用，请重新登录");
                return;
            }
            if (status == 8805) {
                ToastUtil.showShortRes(R.string.worksheet_current_sort_not_snapshot_need_change);
                if (indexOfCurrentSort() != 0) {
                    currentSortOption = sortOptions.get(0);
                    sortText.setText(getCurrentSortLabel());
                    this.tab.refreshLayout.startRefresh();
                    return;
                }
            }
            handleLoadResult(status, items);
            // Only a 200 with a non-null list merges items; every other outcome, 8805 under the
            // default sort included, ends in refreshList(true), which shows the error view when
            // the tab is empty.
            if (status == 200 && items != null) {
                // The read cache is kept only for tabs of type 1.
                if (this.tab.type == 1) {
                    WorkSheetListFragment.this.updateLocalReadCache(this.isRefresh, items);
                }
                appendItems(items, total);
                return;
            }
            this.tab.refreshList(true);
        }

        /**
         * Ends the spinner for the refresh or load-more in progress, with 0 when data arrived and
         * 1 otherwise.
         */
        private void handleLoadResult(int status, List<WorkSheetItem> items) {
            boolean hasData = false;
            if (status == 200 && items != null) {
                hasData = true;
            }
            if (this.isRefresh) {
                this.tab.refreshLayout.finishRefresh(hasData ? 0 : 1);
                // The OR keeps hasLoaded true once any refresh has succeeded, so a later failed
                // refresh does not make refreshTabVisibility reload automatically.
                this.tab.hasLoaded = hasData | this.tab.hasLoaded;
            } else {
                this.tab.refreshLayout.finishLoadMore(hasData ? 0 : 1);
            }
            if (hasData) {
                // A page shorter than 15 items ends paging. For example, 7 items show the end hint
                // and disable load-more; 15 items keep load-more on; 0 items disable load-more but
                // hide the hint, leaving the empty view to speak.
                boolean isEnd = items.size() < 15;
                this.tab.emptyTextView.setVisibility(isEnd && !items.isEmpty() ? View.VISIBLE : View.GONE);
                this.tab.listView.setLoadMoreState(true, !isEnd);
            }
        }

        private void appendItems(List<WorkSheetItem> items, int total) {
            if (this.isRefresh) {
                // On refresh the old list is cleared first, so the duplicate check below removes
                // nothing and the new page replaces the list.
                this.tab.items.clear();
            }
            WorkSheetListFragment.this.removeLoadedDuplicates(this.tab, items);
            this.tab.items.addAll(items);
            // Stores the server's total, not the local count, for the count text shown by
            // refreshList.
            this.tab.loadedCount = total;
            this.tab.refreshList(false);
        }
    }

    /**
     * Groups one list's widgets, adapter, item list and load state; the adapter and the click
     * lambda share the same items list.
     */
    private class ListTab {
        private BaseListAdapter<WorkSheetItem> adapter;
        private TextView emptyTextView;
        private boolean hasLoaded;
        private List<WorkSheetItem> items;
        private PullableListView listView;
        /**
         * Total reported by the server for the current filter, shown in itemCountText; it is not
         * the number of items held.
         */
        private int loadedCount;
        private PullToRefreshLayout refreshLayout;
        private int type;

        private ListTab() {
        }

        /**
         * Scans all options and returns true when any option's value matches the current sort's
         * value.
         */
        private boolean hasCurrentSortOption() {
            int sortIndex = -1;
            for (int i = 0; i < WorkSheetListFragment.this.sortOptions.size(); i++) {
                if (WorkSheetListFragment.this.sortOptions.get(i).getValue() == WorkSheetListFragment.this.currentSortOption.getValue()) {
                    sortIndex = i;
                }
            }
            return sortIndex >= 0;
        }

        private void onEmptyRetryClicked(View v) {
            this.refreshLayout.startRefresh();
        }

        /**
         * Re-syncs the sort, count and header views to the tab's state and redraws the adapter. If
         * the current sort is no longer among the options, it warns and falls back to the first
         * option.
         */
        private void refreshList(boolean error) {
            if (!hasCurrentSortOption()) {
                ToastUtil.showShortRes(R.string.worksheet_current_sort_not_snapshot_need_change);
                WorkSheetListFragment.this.currentSortOption = WorkSheetListFragment.this.sortOptions.get(0);
            } else {
                WorkSheetListFragment.this.currentSortOption = WorkSheetListFragment.this.sortOptions.get(WorkSheetListFragment.this.indexOfCurrentSort());
            }
            // With error set and nothing listed, the sort and count bar is hidden; in every other
            // case it is shown.
            WorkSheetListFragment.this.sortAnchorView.setVisibility(error && this.items.isEmpty() ? View.GONE : View.VISIBLE);
            // getString needs the fragment to be attached, so the count text is skipped for
            // responses arriving after detach.
            if (WorkSheetListFragment.this.isAdded()) {
                WorkSheetListFragment.this.itemCountText.setText(WorkSheetListFragment.this.getString(R.string.worksheet_item_count, this.loadedCount));
            }
            WorkSheetListFragment.this.sortText.setText(WorkSheetListFragment.this.getCurrentSortLabel());
            this.adapter.notifyDataSetChanged();
            // Only the visible tab may switch the shared empty and error views.
            if (WorkSheetListFragment.this.currentTabIndex == this.type) {
                if (error && this.items.isEmpty()) {
                    WorkSheetListFragment.this.emptyView.setVisibility(View.GONE);
                    WorkSheetListFragment.this.errorView.setVisibility(View.VISIBLE);
                    // Tapping the error view restarts this tab's refresh, which reloads from
                    // offset 0.
                    WorkSheetListFragment.this.errorView.setOnClickListener(v -> onEmptyRetryClicked(v));
                    return;
                }
                WorkSheetListFragment.this.errorView.setVisibility(View.GONE);
                WorkSheetListFragment.this.emptyView.setVisibility(CollectionUtil.isNullOrEmpty(this.items) ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * Removes from loadedItems, in place, every item whose id is already in tab.items. For
     * example, if ids 4 and 5 are listed and the next page brings 5, 6 and 7, only 6 and 7 are
     * appended. This matters when items move between pages during load-more.
     */
    private void removeLoadedDuplicates(ListTab tab, List<WorkSheetItem> loadedItems) {
        Iterator<WorkSheetItem> itemIterator;
        for (WorkSheetItem current : tab.items) {
            itemIterator = loadedItems.iterator();
            while (itemIterator.hasNext()) {
                if (current.getId() == itemIterator.next().getId()) {
                    itemIterator.remove();
                }
            }
        }
    }

    /**
     * Links one tab's pull-to-refresh gestures to the loading code.
     */
    private class RefreshListener implements PullToRefreshLayout.OnRefreshListener {
        private ListTab tab;

        RefreshListener(ListTab tab) {
            this.tab = tab;
        }

        @Override
        public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            // A full refresh also refreshes the badge count and the staff's group list alongside
            // the first page.
            WorkSheetListFragment.this.registerPendingCountListener();
            WorkSheetService.getMyGroups((status, groups) -> saveStaffGroups(status, groups));
            WorkSheetListFragment.this.loadWorkSheetItems(true);
        }

        @Override
        public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
            // Load-more only fetches the next page, starting after the items already held.
            WorkSheetListFragment.this.loadWorkSheetItems(false);
        }

        /**
         * The group list is stored only on status 200, so a failed call keeps the previous list.
         */
        private static void saveStaffGroups(int status, List staffGroups) {
            if (status == 200) {
                SessionManager2.getInstance().setStaffGroupList(staffGroups);
            }
        }
    }
}
