/*
 * Lists one user's service records of the type named by the "servciceType" extra: 1 for history
 * sessions, 2 for work sheets and 3 for call records, each with its own list, adapter and loader.
 * onCreate reads the extras, builds the list with a footer and the matching adapter, then loads
 * the first page. Pull-to-refresh reloads from offset 0 and replaces the list, while load-more
 * asks for the next page of 20 at an offset equal to the items held. Every loader callback ends
 * the pull gesture through finishLoading or finishFailedLoad, then calls updateEmptyState to
 * redraw and choose between the list, the empty view and the error view.
 */
package com.qiyukf.desk.ui.chat.activity.info;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.BaseActivity;
import com.qiyukf.desk.widget.pulltorefresh.PullToRefreshLayout;
import com.qiyukf.desk.widget.pulltorefresh.PullableListView;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.ActivityCallback;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.callstaff.CallRecordServiceItem;
import com.qiyukf.rpcinterface.response.qiyukfapi.HistorySessionEntry;
import com.qiyukf.rpcinterface.response.worksheet.UserWorkSheetItem;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import java.util.ArrayList;
import java.util.List;

import app.util2.CollectionUtil;

import util2.ToastUtil;

import retrofit2.Call;

import app.session2.PrefsStore;

import adapter.CallRecordServiceAdapter;
import adapter.HistorySessionAdapter;
import adapter.WorkSheetAdapter;

/**
 * 服务记录
 */
public class SessionServiceAllActivity extends BaseActivity {

    /**
     * Context Args:
     */
    public Long userId = 0L;
    /**
     * Only 1, 2 and 3 pick an adapter and a loader; any other value leaves the adapter null and
     * loads nothing.
     */
    public int serviceType = 0;
    private boolean filterCurrent = false;
    private long sessionOrCallId = 0;
    /**
     * Views:
     */
    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;

    private FrameLayout emptyLayout;
    private FrameLayout errorLayout;

    /**
     * Set once in setupAdapter. It wraps the list object of the chosen type, so the loaders change
     * that list in place instead of replacing it.
     */
    private BaseAdapter adapter;

    private List<UserWorkSheetItem> workSheetItems = new ArrayList<>();
    private List<HistorySessionEntry> historyItems = new ArrayList<>();
    private List<CallRecordServiceItem> callRecordItems = new ArrayList<>();

    /**
     * Shown only after a page shorter than 20, marking the end of the records.
     */
    private View footerView;

    /**
     * Requests 20 call records starting at offset 0 on refresh, or at the count already held on
     * load-more (for example 40 after two full pages). With userId 0 it only shows a toast and
     * sends no request.
     */
    private void loadCallRecords(boolean resetItems) {
        if (userId == 0) {
            ToastUtil.showLong("获取服务记录失败");
            return;
        }

        ActivityCallback<QiyukfApiBase<List<CallRecordServiceItem>>> callback = new ActivityCallback<QiyukfApiBase<List<CallRecordServiceItem>>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<List<CallRecordServiceItem>> response) {
                int code = response.getCode();
                List<CallRecordServiceItem> result = response.getResult();
                // Success needs both code 200 and a non-null list. finishLoading runs first to end
                // the gesture and set the footer from the page size.
                if (code == 200 && result != null) {
                    finishLoading(result.size(), resetItems);
                    // A refresh clears the old items before appending, so records from earlier
                    // pages are not listed twice.
                    if (resetItems) {
                        callRecordItems.clear();
                    }
                    callRecordItems.addAll(result);
                    updateEmptyState(false, CollectionUtil.isNullOrEmpty(callRecordItems));
                } else {
                    // The items already loaded are kept; the error view appears only if there are
                    // none.
                    finishFailedLoad(resetItems);
                    updateEmptyState(true, CollectionUtil.isNullOrEmpty(callRecordItems));
                }
            }

            @Override
            public void onFail(Call<QiyukfApiBase<List<CallRecordServiceItem>>> call, Throwable throwable) {
                super.onFail(call, throwable);
                finishFailedLoad(resetItems);
                updateEmptyState(true, CollectionUtil.isNullOrEmpty(callRecordItems));
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<List<CallRecordServiceItem>>> call, boolean hasError) {
                super.onFinish(call, hasError);
            }
        };
        RPCApiFactory.create(QiyukfApi.class).selectCallHistorySessionApi(
                userId,
                20,
                resetItems ? 0 : callRecordItems.size(),
                1,
                System.currentTimeMillis(),
                PrefsStore.getTokenValue()).enqueue(callback);
    }

    /**
     * Works the same way as loadCallRecords, with the same page size and offset rule, for session
     * history.
     */
    private void loadHistorySessions(boolean resetItems) {
        if (userId == 0) {
            ToastUtil.showLong("获取服务记录失败");
            return;
        }

        ActivityCallback<QiyukfApiBase<List<HistorySessionEntry>>> callback = new ActivityCallback<QiyukfApiBase<List<HistorySessionEntry>>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<List<HistorySessionEntry>> response) {
                int code = response.getCode();
                // A null result shows a toast and then falls through to the failure branch below,
                // because the success check also requires a non-null list.
                if (response.getResult() == null) {
                    ToastUtil.showShort("获取会话记录信息失败，请稍后重试");
                }
                List<HistorySessionEntry> result = response.getResult();
                if (code == 200 && result != null) {
                    finishLoading(result.size(), resetItems);
                    if (resetItems) {
                        historyItems.clear();
                    }
                    historyItems.addAll(result);
                    updateEmptyState(false, CollectionUtil.isNullOrEmpty(historyItems));
                } else {
                    finishFailedLoad(resetItems);
                    updateEmptyState(true, CollectionUtil.isNullOrEmpty(historyItems));
                }
            }

            @Override
            public void onFail(Call<QiyukfApiBase<List<HistorySessionEntry>>> call, Throwable throwable) {
                finishFailedLoad(resetItems);
                updateEmptyState(true, CollectionUtil.isNullOrEmpty(historyItems));
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<List<HistorySessionEntry>>> call, boolean hasError) {
                super.onFinish(call, hasError);
            }
        };
        RPCApiFactory.create(QiyukfApi.class).selectHistorySessionApi(
                userId,
                20,
                resetItems ? 0 : historyItems.size(),
                0,
                PrefsStore.getTokenValue()).enqueue(callback);
    }

    /**
     * Unlike the other loaders there is no userId guard. A null result returns early, after ending
     * the pull state and showing the error state.
     */
    private void loadWorkSheets(boolean resetItems) {
        ActivityCallback<QiyukfApiBase<List<UserWorkSheetItem>>> callback = new ActivityCallback<QiyukfApiBase<List<UserWorkSheetItem>>>(this) {
            @Override
            public void onResponse(QiyukfApiBase<List<UserWorkSheetItem>> response) {
                if (response.getResult() == null) {
                    finishFailedLoad(resetItems);
                    updateEmptyState(true, CollectionUtil.isNullOrEmpty(workSheetItems));
                    return;
                }
                int code = response.getCode();
                List<UserWorkSheetItem> result = response.getResult();
                if (code == 200 && result != null) {
                    finishLoading(result.size(), resetItems);
                    if (resetItems) {
                        workSheetItems.clear();
                    }
                    workSheetItems.addAll(result);
                    updateEmptyState(false, CollectionUtil.isNullOrEmpty(workSheetItems));
                } else {
                    finishFailedLoad(resetItems);
                    updateEmptyState(true, CollectionUtil.isNullOrEmpty(workSheetItems));
                }
            }

            @Override
            public void onFail(Call<QiyukfApiBase<List<UserWorkSheetItem>>> call, Throwable throwable) {
                super.onFail(call, throwable);
                finishFailedLoad(resetItems);
                updateEmptyState(true, CollectionUtil.isNullOrEmpty(workSheetItems));
            }

            @Override
            public void onFinish(Call<QiyukfApiBase<List<UserWorkSheetItem>>> call, boolean hasError) {
                super.onFinish(call, hasError);
            }
        };
        // Uses the same page of 20, with the offset taken from the work sheets already held.
        RPCApiFactory.create(QiyukfApi.class).selectUserWorkSheetListApi(
                userId,
                20,
                resetItems ? 0 : workSheetItems.size(),
                6,
                PrefsStore.getTokenValue()).enqueue(callback);
    }

    /**
     * Dispatches on the type code; codes other than 1, 2 and 3 do nothing.
     */
    private void loadByType(int serviceType, boolean resetItems) {
        if (serviceType == 3) {
            loadCallRecords(resetItems);
        } else if (serviceType == 1) {
            loadHistorySessions(resetItems);
        } else if (serviceType == 2) {
            loadWorkSheets(resetItems);
        }
    }

    /**
     * Each adapter receives the same list instance its loader fills, which is why the loaders only
     * clear and addAll that list.
     */
    private void setupAdapter() {
        if (serviceType == 1) {
            adapter = new HistorySessionAdapter(this, historyItems);
        } else if (serviceType == 2) {
            adapter = new WorkSheetAdapter(this, workSheetItems);
        } else if (serviceType == 3) {
            adapter = new CallRecordServiceAdapter(this, callRecordItems);
        }
        if (adapter != null) {
            listView.setAdapter(adapter);
        }
    }

    private void initViews() {
        refreshLayout = findViewById(R.id.refresh_layout);
        listView = findViewById(R.id.listview);

        emptyLayout = findViewById(R.id.empty_layout);
        errorLayout = findViewById(R.id.error_layout);

        // The footer is inflated against the list without being attached, then added as a
        // non-selectable footer before setupAdapter sets the adapter, an order older ListView
        // versions require.
        View footer = LayoutInflater.from(this).inflate(R.layout.qiyu_session_list_footer, listView, false);
        footerView = footer.findViewById(R.id.footer_layout);
        listView.addFooterView(footer, null, false);
        setupAdapter();

        // Load-more keeps the items and pages on; refresh starts again from offset 0.
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                loadByType(serviceType, false);
            }

            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                loadByType(serviceType, true);
            }
        });

        // Both pull directions start enabled; finishLoading turns load-more off once a short page
        // arrives.
        listView.setPullEnabled(true, true);

        if (serviceType == 3) {
            setTitle(R.string.qiyu_history_callrecord);
        } else if (serviceType == 1) {
            setTitle(R.string.qiyu_history_session);
        } else if (serviceType == 2) {
            setTitle(R.string.qiyu_history_worksheet);
        }
    }

    /**
     * Click handler that updateEmptyState attaches to the error view when the list is empty after
     * a failure.
     */
    private void onRetryClick(View v) {
        refreshLayout.autoRefresh();
        loadByType(0, true);
    }

    /**
     * The adapter is notified first so the list matches the data. An error with items still loaded
     * hides the error view and keeps the list visible; the error view shows only when an error
     * meets an empty list.
     */
    private void updateEmptyState(boolean error, boolean isEmpty) {
        adapter.notifyDataSetChanged();
        if (error && isEmpty) {
            emptyLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.VISIBLE);
            errorLayout.setOnClickListener(this::onRetryClick);
        } else {
            errorLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The keys must match those written in start, including the spelling "servciceType".
     */
    private void readIntentArgs() {
        userId = getIntent().getLongExtra("userId", 0);
        serviceType = getIntent().getIntExtra("servciceType", 0);
        filterCurrent = getIntent().getBooleanExtra("filterCurrent", false);
        sessionOrCallId = getIntent().getLongExtra("sessionOrCallId", 0);
    }

    /** Ends the refresh or the load-more that failed. */
    private void finishFailedLoad(boolean resetItems) {
        if (resetItems) {
            refreshLayout.refreshFinish(1);
        } else {
            refreshLayout.loadMoreFinish(1);
        }
    }

    /**
     * A page shorter than 20 counts as the last one. For example, 7 items gives hasMore false, so
     * the footer shows and load-more is turned off; 20 items hides the footer and keeps load-more
     * on. An empty refresh also shows the footer.
     */
    private void finishLoading(int count, boolean resetItems) {
        if (resetItems) {
            refreshLayout.refreshFinish(0);
        } else {
            refreshLayout.loadMoreFinish(0);
        }

        boolean hasMore = true;
        if (count < 20) {
            hasMore = false;
        }
        footerView.setVisibility(hasMore || count < 0 ? View.GONE : View.VISIBLE);
        listView.setPullEnabled(true, hasMore);
    }

    /**
     * Writes the extras that readIntentArgs reads and starts the screen for a result with the
     * caller's request code.
     */
    public static void start(Activity activity, int serviceType, long userId, long sessionOrCallId, boolean filterCurrent,
                             int requestCode) {
        Intent callRecordIntent = new Intent(activity, SessionServiceAllActivity.class);
        callRecordIntent.putExtra("userId", userId);
        callRecordIntent.putExtra("servciceType", serviceType);
        callRecordIntent.putExtra("sessionOrCallId", sessionOrCallId);
        callRecordIntent.putExtra("filterCurrent", filterCurrent);
        activity.startActivityForResult(callRecordIntent, requestCode);
    }

    /**
     * readIntentArgs runs before initViews because the adapter and the title depend on
     * serviceType. The first load is a refresh, so it starts at offset 0.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.qiyu_activity_callstaff_all);
        readIntentArgs();
        initViews();
        loadByType(serviceType, true);
    }
}
