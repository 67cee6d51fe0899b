/*
 * Shows a paged list of leave-message records, filtered by handling status and by whether only the
 * user's own records or all records are shown. onViewCreated binds the views. onActivityCreated
 * then wires the list, popups and click listeners, and starts a role query before the first page
 * is requested; without permission a no-permission message is shown instead. loadRecords posts a
 * JSON request for 15 records per page, and its callback hands the response to finishRefresh,
 * appendRecords and updateEmptyState. Every request reads the filter fields statusValue and
 * typeIndex, so changing either one reloads from the first page.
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

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.gson.Gson;
import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseFragment;
import com.qiyukf.desk.widget.pulltorefresh.PullToRefreshLayout;
import com.qiyukf.desk.widget.pulltorefresh.PullableListView;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.FragmentCallback;
import com.qiyukf.rpcinterface.request.LeaveMessageRecordListRequest;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.qiyukfapi.LeaveMessageRecordItemEntry;
import com.qiyukf.rpcinterface.response.qiyukfapi.RoleInfoEntry;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import app.session.AccountSession;
import app.session2.PrefsStore;
import app.util2.CollectionUtil;
import app.ui.dialog.IconListPopup;

import retrofit2.Call;

import adapter.LeaveMessageAdapter;

public class LeaveMessageFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Positions 0 and 1 become status values "0" and "1" in onStatusSelected; position 2 means no
     * status filter.
     */
    private String[] statusOptions = {"未处理", "已处理", "全部状态"};
    /**
     * Holds one entry until loadRoles finds an enabled role and points this field at fullOptions.
     */
    private String[] mineOnlyOptions = {"我接待的"};
    private String[] fullOptions = {"我接待的", "所有记录"};
    /**
     * Labels written to the type filter text, looked up by the same index the type popup reports.
     */
    private String[] ownerOptions = {"我的", "所有"};

    /**
     * Backing list shared with the adapter; loads replace or extend it in place, so the adapter
     * must be notified after each change.
     */
    private List<LeaveMessageRecordItemEntry> records = new ArrayList<>();
    private LeaveMessageAdapter adapter;
    private View footerView;
    private View rootView;
    private View footerLabel;
    private FrameLayout emptyLayout;
    private FrameLayout retryLayout;
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private IconListPopup statusPopup;
    private IconListPopup typePopup;
    private ConstraintLayout anchorLayout;
    private TextView totalCountText;
    private TextView statusFilterText;
    private TextView typeFilterText;
    private TextView noPermissionText;
    /**
     * Status filter sent with each request: "0", "1" or empty for all statuses; getStatusIndex
     * maps it back to a popup position.
     */
    private String statusValue = "0";
    /**
     * Index 0 sends owner type 1 in the request, and any other index sends 2.
     */
    private int typeIndex = 0;
    /**
     * Set as soon as any load starts, so the passive visibility-driven load runs at most once
     * until onDestroy clears it.
     */
    private boolean loaded = false;

    /**
     * Runs after onViewCreated has bound the views, since each step uses them; the role query
     * answers later and only then builds the type popup.
     */
    private void setupViews() {
        setupListView();
        createStatusPopup();
        bindClickListeners();
        loadRoles();
    }

    private void setupListView() {
        // onCreateView caches the root view, so the same list view can come back here; the guard
        // keeps the footer and adapter from being added twice.
        if (footerView == null) {
            footerView = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_session_foot, listView, false);
            footerLabel = footerView.findViewById(R.id.tvNoMore);
            listView.addFooterView(footerView, null, false);
            adapter = new LeaveMessageAdapter(this, records);
            listView.setAdapter(adapter);
        }
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout p) {
                loadRecords(true, true);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout p) {
                loadRecords(false, true);
            }
        });
        // Both pull directions start enabled; finishRefresh turns pull-up off once a short page
        // arrives.
        listView.setPullEnabled(true, true);
    }

    private void createStatusPopup() {
        // The popup opens on the position matching statusValue, which is 0 for the default "0".
        statusPopup = new IconListPopup(getContext(), statusOptions, getStatusIndex());
        statusPopup.setListener(index -> onStatusSelected(index));
        statusPopup.setAnimationStyle(R.style.popwin_anim_style);
    }

    private void createTypePopup() {
        // Only loadRoles calls this, so the type filter click does nothing until the role query
        // has answered.
        typePopup = new IconListPopup(getContext(), mineOnlyOptions, typeIndex);
        typePopup.setListener(index -> onTypeSelected(index));
        typePopup.setAnimationStyle(R.style.popwin_anim_style);
    }

    private void onStatusSelected(int index) {
        // Example: the last label at index 2 empties statusValue so no status is filtered, while
        // index 1 sends "1".
        if (index == 2) {
            statusValue = "";
        } else {
            statusValue = String.valueOf(index);
        }
        statusPopup.setSelectedIndex(index);
        statusFilterText.setText(statusOptions[index]);
        loadRecords(true, true);
    }

    private void onTypeSelected(int index) {
        typeIndex = index;
        typePopup.setSelectedIndex(index);
        typeFilterText.setText(ownerOptions[index]);
        loadRecords(true, true);
    }

    private void onRetryClick(View v) {
        // Shows the refresh indicator and requests the first page again.
        refreshLayout.autoRefresh();
        loadRecords(true, true);
    }

    private void updateEmptyState(boolean hasError) {
        // Notifies first, so the list already reflects records when the empty or retry layout is
        // chosen.
        adapter.notifyDataSetChanged();
        // The retry layout replaces the empty layout only when a load failed and nothing is
        // listed; a failure with records already shown leaves them visible.
        if (hasError && records.isEmpty()) {
            emptyLayout.setVisibility(View.GONE);
            retryLayout.setVisibility(View.VISIBLE);
            retryLayout.setOnClickListener(v -> onRetryClick(v));
        } else {
            retryLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(CollectionUtil.isNullOrEmpty(records) ? View.VISIBLE : View.GONE);
        }
    }

    private void finishRefresh(int code, List<LeaveMessageRecordItemEntry> result, boolean isRefresh) {
        // Uses the same success test as the response handler; success reports state 0 to the
        // refresh layout, and any other code or a null result reports 1.
        boolean success = code == 200 && result != null;
        if (isRefresh) {
            refreshLayout.refreshFinish(success ? 0 : 1);
        } else {
            refreshLayout.loadMoreFinish(success ? 0 : 1);
        }
        if (success) {
            // A page shorter than the page size means there is nothing more to load
            boolean noMore = result.size() < 15;
            // Example: a page of 7 shows the no-more footer and disables pull-up; a page of 15
            // keeps pull-up on; a page of 0 disables pull-up but hides the footer.
            footerLabel.setVisibility(noMore && !result.isEmpty() ? View.VISIBLE : View.GONE);
            listView.setPullEnabled(true, !noMore);
        }
    }

    private void bindClickListeners() {
        statusFilterText.setOnClickListener(this);
        typeFilterText.setOnClickListener(this);
    }

    private void showNoPermission() {
        retryLayout.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.VISIBLE);
        noPermissionText.setText("暂无权限");
    }

    private void appendRecords(List<LeaveMessageRecordItemEntry> result, int total, boolean isRefresh) {
        // A first-page load replaces the list, and a load-more appends to it.
        if (isRefresh) {
            records.clear();
        }
        records.addAll(result);
        // The total comes from the response rather than records.size(), so it also counts records
        // not yet loaded.
        totalCountText.setText(getString(R.string.total_count, total));
        updateEmptyState(false);
    }

    /**
     * isRefresh chooses the first page or the next page. With show false this is the passive
     * lifecycle path: it runs only once, and only while the fragment is visible and has its view.
     * With show true a request is always sent.
     */
    private void loadRecords(boolean isRefresh, boolean show) {
        if (!show) {
            if (loaded || !getUserVisibleHint() || getView() == null) {
                return;
            }
        }
        // Marked before the response arrives, so another visibility change during the call does
        // not send a second passive request.
        loaded = true;
        FragmentCallback<QiyukfApiBase<List<LeaveMessageRecordItemEntry>>> callback =
            new FragmentCallback<QiyukfApiBase<List<LeaveMessageRecordItemEntry>>>(this) {
                @Override
                public void onResponse(QiyukfApiBase<List<LeaveMessageRecordItemEntry>> body) {
                    int code = body.getCode();
                    List<LeaveMessageRecordItemEntry> result = body.getResult();
                    // On success the refresh state is settled before the list changes; on any
                    // other code the records stay as they were and the retry layout can appear.
                    if (code == 200 && result != null) {
                        finishRefresh(code, result, isRefresh);
                        appendRecords(result, Integer.parseInt(body.getTotal()), isRefresh);
                    } else {
                        finishRefresh(code, result, isRefresh);
                        updateEmptyState(true);
                    }
                }

                @Override
                public void onFail(Call<QiyukfApiBase<List<LeaveMessageRecordItemEntry>>> call, Throwable t) {
                    // A transport failure reports state 1 directly, because there is no code or
                    // result to pass to finishRefresh.
                    super.onFail(call, t);
                    if (isRefresh) {
                        refreshLayout.refreshFinish(1);
                    } else {
                        refreshLayout.loadMoreFinish(1);
                    }
                    updateEmptyState(true);
                }

                @Override
                public void onFinish(Call<QiyukfApiBase<List<LeaveMessageRecordItemEntry>>> call, boolean hasError) {
                    super.onFinish(call, hasError);
                }
            };
        Gson gson = new Gson();
        // Page size 15 must match the short-page check in finishRefresh. The offset is 0 for the
        // first page and otherwise the number already loaded, so after two full pages it is 30.
        LeaveMessageRecordListRequest request = LeaveMessageRecordListRequest.getDefault(15, isRefresh ? 0 : records.size(),
            1, "lt", "desc", statusValue, PrefsStore.getTokenValue(), typeIndex == 0 ? 1 : 2);
        // The request object is sent as a JSON body, and the token travels both inside it and as a
        // separate call argument.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gson.toJson(request));
        RPCApiFactory.create(QiyukfApi.class)
            .selectLeaveMessageRecordApi(PrefsStore.getTokenValue(), body).enqueue(callback);
    }

    private void loadRoles() {
        FragmentCallback<QiyukfApiBase<List<RoleInfoEntry>>> callback =
            new FragmentCallback<QiyukfApiBase<List<RoleInfoEntry>>>(this) {
                @Override
                public void onResponse(QiyukfApiBase<List<RoleInfoEntry>> body) {
                    // A null body or a non-200 code leaves typePopup null, so the type filter
                    // stays inert.
                    if (body != null && body.getCode() == 200) {
                        List<RoleInfoEntry> result = body.getResult();
                        if (result != null) {
                            // Any enabled role also unlocks the "all records" option
                            for (RoleInfoEntry entry : result) {
                                if (entry != null && entry.getStatus() == 1) {
                                    // The field is reassigned to the two-entry array before the
                                    // popup is built, so the popup offers both entries.
                                    mineOnlyOptions = fullOptions;
                                    createTypePopup();
                                    return;
                                }
                            }
                            // With no enabled role the popup offers only the single own-records
                            // entry.
                            createTypePopup();
                        }
                    }
                }
            };
        RPCApiFactory.create(QiyukfApi.class)
            .queryRoles("KEFU_LEAVE_ALL,KEFU_LEAVE_IN_GROUP", PrefsStore.getTokenValue()).enqueue(callback);
    }

    /**
     * Inverse of onStatusSelected: empty maps to 2, "0" to 0, "1" to 1, and any other value to 2.
     */
    private int getStatusIndex() {
        if (TextUtils.isEmpty(statusValue)) {
            return 2;
        } else if ("0".equals(statusValue)) {
            return 0;
        } else {
            return "1".equals(statusValue) ? 1 : 2;
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupViews();
        // Without permission no request is sent, and the empty layout carries the no-permission
        // text.
        if (AccountSession.hasPermission()) {
            // Passive load, skipped if setUserVisibleHint has already started one.
            loadRecords(true, false);
        } else {
            showNoPermission();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvTypeFilter:
                if (typePopup != null) {
                    typePopup.showAsDropDown(anchorLayout);
                }
                break;
            case R.id.tvStatusFilter:
                if (statusPopup != null) {
                    statusPopup.showAsDropDown(anchorLayout);
                }
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The inflated root is kept, so later calls return the same view with its children and
        // listeners already set.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_leave_message, null);
        }
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Lets a later visibility change start the passive load again.
        loaded = false;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        emptyLayout = (FrameLayout) view.findViewById(R.id.layoutEmpty);
        noPermissionText = (TextView) view.findViewById(R.id.tvNoPermission);
        anchorLayout = (ConstraintLayout) view.findViewById(R.id.layoutFilter);
        totalCountText = (TextView) view.findViewById(R.id.tvTotalCount);
        statusFilterText = (TextView) view.findViewById(R.id.tvStatusFilter);
        typeFilterText = (TextView) view.findViewById(R.id.tvTypeFilter);
        retryLayout = (FrameLayout) view.findViewById(R.id.layoutDisconnection);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refreshLayout);
        listView = (PullableListView) view.findViewById(R.id.listView);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        // Can run before the view exists; loadRecords then returns early because getView() is
        // null.
        if (visible && AccountSession.hasPermission()) {
            loadRecords(true, false);
        }
    }
}
