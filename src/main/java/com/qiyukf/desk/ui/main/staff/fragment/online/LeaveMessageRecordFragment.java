/*
 * Shows a paged, pull-to-refresh list of leave-message records, filtered by a status choice and a
 * scope choice and fetched from the QiyukfApi service. Lifecycle callbacks first bind the views,
 * then initViews wires the list, the status popup and the click handlers, and starts a role query
 * whose answer builds the scope popup. requestRecords posts a JSON body built from the current
 * filters and the record count. Its callback goes through finishLoad, then applyRecords or
 * updateEmptyState, to update the shared records list, the footer and the empty or retry views.
 * The requesting flag, set after enqueue and cleared in onFinish, keeps non-silent requests from
 * overlapping.
 */
package com.qiyukf.desk.ui.main.staff.fragment.online;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import app.session2.PrefsStore;
import com.qiyukf.desk.R;
import app.session.AccountSession;
import app.util2.CollectionUtil;
import com.qiyukf.desk.ui.BaseFragment;
import adapter.LeaveMessageAdapter;
import app.ui.dialog.IconListPopup;
import com.qiyukf.desk.widget.pulltorefresh.PullToRefreshLayout;
import com.qiyukf.desk.widget.pulltorefresh.PullableListView;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.FragmentCallback;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.request.LeaveMessageRecordListRequest;
import com.qiyukf.rpcinterface.response.qiyukfapi.LeaveMessageRecordItemEntry;
import com.qiyukf.rpcinterface.response.qiyukfapi.RoleInfoEntry;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;

public class LeaveMessageRecordFragment extends BaseFragment implements View.OnClickListener {
    private FrameLayout emptyLayout;
    private TextView permissionText;
    private ConstraintLayout filterBar;
    private TextView totalCountText;
    private TextView statusFilterText;
    private TextView typeFilterText;
    private FrameLayout retryLayout;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private View footerView;
    private View loadMoreView;
    private View rootView;
    private LeaveMessageAdapter adapter;
    private IconListPopup statusPopup;
    private IconListPopup typePopup;
    /**
     * Index 2 of this array means no status filter: the status popup stores an empty statusValue
     * for it, and getStatusIndex maps an empty value back to 2.
     */
    private String[] statusOptions = new String[]{"未处理", "已处理", "全部状态"};
    /**
     * Entries actually shown in the scope popup; loadRoles swaps in typeOptionsForAdmin when the
     * user has a role with status 1, giving two choices instead of one.
     */
    private String[] roleOptions = new String[]{"我接待的"};
    private String[] typeOptionsForAdmin = new String[]{"我接待的", "所有记录"};
    /**
     * Labels written into typeFilterText, looked up with the same index that was tapped in the
     * scope popup.
     */
    private String[] typeOptions = new String[]{"我的", "所有"};
    /**
     * Records shown in the list and given to the adapter; applyRecords clears or appends to it,
     * and its size is the offset for the next page.
     */
    private List<LeaveMessageRecordItemEntry> records = new ArrayList<>();
    /**
     * Status filter sent with each request: "0" or "1" from the popup index, or empty for all; the
     * default "0" selects popup index 0.
     */
    private String statusValue = "0";
    /**
     * Scope choice; index 0 is sent to the server as 1 and any other index as 2.
     */
    private int typeIndex = 0;
    /**
     * True from enqueue until the call's onFinish; only non-silent requests check it.
     */
    private boolean requesting = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept, so a recreated view reuses the same hierarchy instead of
        // inflating again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_leave_message, null);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyLayout = (FrameLayout) view.findViewById(R.id.layoutEmpty);
        permissionText = (TextView) view.findViewById(R.id.tvNoPermission);
        filterBar = (ConstraintLayout) view.findViewById(R.id.layoutFilter);
        totalCountText = (TextView) view.findViewById(R.id.tvTotalCount);
        statusFilterText = (TextView) view.findViewById(R.id.tvStatusFilter);
        typeFilterText = (TextView) view.findViewById(R.id.tvTypeFilter);
        retryLayout = (FrameLayout) view.findViewById(R.id.layoutDisconnection);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refreshLayout);
        listView = (PullableListView) view.findViewById(R.id.listView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        // The first load is non-silent, so it only goes out when the fragment is visible and has a
        // view; otherwise setUserVisibleHint starts it later.
        if (AccountSession.hasPermission()) {
            requestRecords(true, false);
        } else {
            showNoPermission();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requesting = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * initListView must run before any request, since the callbacks use adapter, loadMoreView and
     * refreshLayout; the scope popup is only built later, inside the role query's response.
     */
    private void initViews() {
        initListView();
        initStatusPopup();
        bindClickListeners();
        loadRoles();
    }

    private void initListView() {
        // The footer and adapter are created once; because rootView is reused, adding the footer
        // again would put a second footer on the same list.
        if (footerView == null) {
            footerView = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_session_foot, listView, false);
            loadMoreView = footerView.findViewById(R.id.tvNoMore);
            listView.addFooterView(footerView, null, false);
            adapter = new LeaveMessageAdapter(this, records);
            listView.setAdapter(adapter);
        }
        // Pull-down reloads from offset 0 and pull-up appends the next page; both are silent, so
        // they bypass the requesting guard.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout layout) {
                requestRecords(true, true);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout layout) {
                requestRecords(false, true);
            }
        });
        // Load-more starts enabled; finishLoad turns it off once a page with fewer than 15 records
        // arrives.
        listView.setLoadMoreState(true, true);
    }

    private void initStatusPopup() {
        statusPopup = new IconListPopup(getContext(), statusOptions, getStatusIndex());
        // Example: tapping index 2 stores an empty statusValue (no filter) and index 1 stores "1";
        // the popup selection and the label follow, then the list reloads silently from the first
        // page.
        statusPopup.setListener(index -> {
            if (index == 2) {
                statusValue = "";
            } else {
                statusValue = String.valueOf(index);
            }
            statusPopup.setSelectedIndex(index);
            statusFilterText.setText(statusOptions[index]);
            requestRecords(true, true);
        });
        statusPopup.setAnimationStyle(R.style.popwin_anim_style);
    }

    private void initTypePopup() {
        // Built from roleOptions, so its entries depend on what loadRoles found; the tapped index
        // becomes typeIndex and also picks the label from typeOptions.
        typePopup = new IconListPopup(getContext(), roleOptions, typeIndex);
        typePopup.setListener(index -> {
            typeIndex = index;
            typePopup.setSelectedIndex(index);
            typeFilterText.setText(typeOptions[index]);
            requestRecords(true, true);
        });
        typePopup.setAnimationStyle(R.style.popwin_anim_style);
    }

    private void loadRoles() {
        // The scope popup is only created when this call returns code 200 with a non-null role
        // list; otherwise typePopup stays null and taps on the scope filter do nothing.
        FragmentCallback callback = new FragmentCallback<QiyukfApiBase<List<RoleInfoEntry>>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<List<RoleInfoEntry>> response) {
                if (response != null && response.getCode() == 200) {
                    List<RoleInfoEntry> roles = response.getResult();
                    if (roles != null) {
                        boolean isAdmin = false;
                        // A single role with status 1 is enough to offer the two-entry admin
                        // options; null roles are skipped.
                        for (RoleInfoEntry role : roles) {
                            if (role != null && role.getStatus() == 1) {
                                isAdmin = true;
                                break;
                            }
                        }
                        if (isAdmin) {
                            roleOptions = typeOptionsForAdmin;
                            initTypePopup();
                        } else {
                            initTypePopup();
                        }
                    }
                }
            }
        };
        RPCApiFactory.create(QiyukfApi.class)
                .queryRoles("KEFU_LEAVE_ALL,KEFU_LEAVE_IN_GROUP", PrefsStore.getTokenValue()).enqueue(callback);
    }

    private void bindClickListeners() {
        statusFilterText.setOnClickListener(this);
        typeFilterText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvStatusFilter:
                // The popups are null until they are initialized; both drop down below the whole
                // filter bar.
                if (statusPopup != null) {
                    statusPopup.showAsDropDown(filterBar);
                }
                break;
            case R.id.tvTypeFilter:
                if (typePopup != null) {
                    typePopup.showAsDropDown(filterBar);
                }
                break;
            default:
        }
    }

    /**
     * Maps statusValue back to a popup index: "0" gives 0, "1" gives 1, and empty or any other
     * value gives 2.
     */
    private int getStatusIndex() {
        if (TextUtils.isEmpty(statusValue)) {
            return 2;
        }

        if ("0".equals(statusValue)) {
            return 0;
        }

        if ("1".equals(statusValue)) {
            return 1;
        }

        return 2;
    }

    private void showNoPermission() {
        retryLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        permissionText.setText("暂无权限");
    }

    /**
     * A refresh replaces the records and a load-more appends to them; the total shown comes from
     * the server, not from records.size().
     */
    private void applyRecords(List<LeaveMessageRecordItemEntry> list, int total, boolean refresh) {
        if (refresh) {
            records.clear();
        }
        records.addAll(list);
        totalCountText.setText(getString(R.string.total_count, total));
        updateEmptyState(false);
    }

    /**
     * With showRetry and no records, the retry view replaces the empty view and tapping it starts
     * a silent refresh; in every other case the retry view hides and the empty view shows only
     * when records is empty. Example: a failed load-more after 15 records keeps the list and hides
     * both views.
     */
    private void updateEmptyState(boolean showRetry) {
        adapter.notifyDataSetChanged();
        if (showRetry && records.isEmpty()) {
            emptyLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
            retryLayout.setOnClickListener(v -> {
                refreshLayout.autoRefresh();
                requestRecords(true, true);
            });
        } else {
            retryLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(CollectionUtil.isNullOrEmpty(records) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Success needs code 200 and a non-null list; the pull widget is told 0 on success and 1
     * otherwise, and the footer and load-more state change only on success.
     */
    private void finishLoad(int resultCode, List<LeaveMessageRecordItemEntry> list, boolean refresh) {
        boolean success = resultCode == 200 && list != null;
        if (refresh) {
            refreshLayout.refreshFinish(success ? 0 : 1);
        } else {
            refreshLayout.loadMoreFinish(success ? 0 : 1);
        }
        if (success) {
            // a page shorter than 15 means there is nothing more to load
            boolean noMore = list.size() < 15;
            // The no-more footer shows only for a short, non-empty page: 7 items shows it and
            // turns load-more off, 15 hides it and keeps load-more on, and 0 hides it with
            // load-more off.
            loadMoreView.setVisibility(!noMore || list.isEmpty() ? View.GONE : View.VISIBLE);
            listView.setLoadMoreState(true, !noMore);
        }
    }

    private void requestRecords(boolean refresh, boolean silent) {
        // Silent calls from user gestures always go out; non-silent ones also need no call in
        // flight, a visible fragment and an attached view.
        if (silent || (!requesting && getUserVisibleHint() && getView() != null)) {
            FragmentCallback callback = new FragmentCallback<QiyukfApiBase<List<LeaveMessageRecordItemEntry>>>(this) {
                @Override
                public void onFail(Call<QiyukfApiBase<List<LeaveMessageRecordItemEntry>>> call, Throwable t) {
                    super.onFail(call, t);
                    if (refresh) {
                        refreshLayout.refreshFinish(1);
                    } else {
                        refreshLayout.loadMoreFinish(1);
                    }
                    updateEmptyState(true);
                }

                @Override
                public void onFinish(Call<QiyukfApiBase<List<LeaveMessageRecordItemEntry>>> call, boolean hasError) {
                    super.onFinish(call, hasError);
                    requesting = false;
                }

                @Override
                public void onResponse(QiyukfApiBase<List<LeaveMessageRecordItemEntry>> response) {
                    int resultCode = response.getCode();
                    List<LeaveMessageRecordItemEntry> list = response.getResult();
                    // finishLoad runs before applyRecords, so the footer reflects this page's size
                    // before the records grow.
                    if (resultCode == 200 && list != null) {
                        finishLoad(resultCode, list, refresh);
                        applyRecords(list, Integer.parseInt(response.getTotal()), refresh);
                    } else {
                        // A non-200 code or a null result ends the pull state as a failure and
                        // shows the retry view when the list is empty.
                        finishLoad(resultCode, list, refresh);
                        updateEmptyState(true);
                    }
                }
            };
            // The page size of 15 matches the threshold in finishLoad; the offset is 0 on refresh
            // and the current record count on load-more, so after two full pages a load-more asks
            // from offset 30.
            Gson gson = new Gson();
            RequestBody body = RequestBody.create(
                    MediaType.parse("application/json; charset=utf-8"),
                    gson.toJson(
                            LeaveMessageRecordListRequest.getDefault(
                                    15,
                                    refresh ? 0 : records.size(),
                                    1,
                                    "lt",
                                    "desc",
                                    statusValue,
                                    PrefsStore.getTokenValue(),
                                    (typeIndex == 0 ? 1 : 2))));

            RPCApiFactory.create(QiyukfApi.class).selectLeaveMessageRecordApi(PrefsStore.getTokenValue(), body).enqueue(callback);
            requesting = true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible starts a non-silent refresh, which is skipped while a request is in
        // flight or before the view exists.
        if (isVisibleToUser && AccountSession.hasPermission()) {
            requestRecords(true, false);
        }
    }
}
