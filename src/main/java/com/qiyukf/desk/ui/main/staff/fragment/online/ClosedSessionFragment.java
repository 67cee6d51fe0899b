/*
 * Shows the agent's closed sessions as a paged list, newest start time first, and lets a long
 * press clear one of them. The server request in loadSessions either rebuilds the list from offset
 * 0 when the tab becomes current, or appends the next page when the user pulls up. The loading and
 * pendingRefresh flags serialize these requests: a full reload asked for while a request is in
 * flight is deferred, and the stale result is dropped when it arrives. Clearing a session edits
 * the same sessions list the adapter reads, so the two paths must keep those flags consistent.
 */
package com.qiyukf.desk.ui.main.staff.fragment.online;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.desk.ui.chat.activity.message.VisitorMessageActivity;
import com.qiyukf.desk.ui.pager.TabFragment;
import com.qiyukf.desk.widget.pulltorefresh.PullToRefreshLayout;
import com.qiyukf.desk.widget.pulltorefresh.PullableListView;

import adapter.SessionItemHolder;

import app.chat.network.ChatApi;

import app.http.HttpCallback;

import app.model3.ChatSession;

import app.session.SessionManager2;

import app.ui.dialog.DialogUtils;
import app.ui.dialog.LoadingDialog;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.qiyukf.desk.base.adapter.BaseListAdapter;
import com.qiyukf.desk.base.adapter.ViewHolderProvider;
import com.qiyukf.desk.base.adapter.ViewHolderFactory;
public class ClosedSessionFragment extends TabFragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        AdapterView.OnItemLongClickListener {

    /**
     * Sorts newest first: for start times 100 (lhs) and 250 (rhs), Long.compare(250, 100) is
     * positive, so the session from 250 comes first.
     */
    private static Comparator<ChatSession> timeComparator = new Comparator<ChatSession>() {
        @Override
        public int compare(ChatSession lhs, ChatSession rhs) {
            return Long.compare(rhs.getStartTime(), lhs.getStartTime());
        }
    };

    private PullToRefreshLayout refreshLayout;
    private PullableListView listView;
    private TextView emptyText;

    private BaseListAdapter<ChatSession> adapter;
    private List<ChatSession> sessions = new ArrayList<>();
    private ViewHolderProvider holderFactory = new ViewHolderFactory(SessionItemHolder.class);
    private View footerView;
    private View footerProgress;
    /**
     * True from the moment a request is sent until its callback runs; at most one request is in
     * flight at a time.
     */
    private boolean loading;
    /**
     * Marks the in-flight result as stale, so its callback throws it away and starts a full reload
     * from offset 0.
     */
    private boolean pendingRefresh;
    private LoadingDialog progressDialog;
    private OnClearedListener clearListener;

    private void setupList() {
        // 描述：配置列表的适配器、页脚和下拉刷新监听。
        adapter = new BaseListAdapter<>(getActivity(), sessions, holderFactory);

        // The footer is inflated against listView for its layout params but is not attached;
        // addFooterView attaches it as a non-selectable row before setAdapter, the order older
        // ListView versions require.
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.lv_footer_tip2, listView, false);
        footerProgress = footerView.findViewById(R.id.footerProgress);
        listView.addFooterView(footerView, null, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);

        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Pulling up appends the next page. onRefresh above is empty, so full reloads come
                // only from onCurrent or a deferred reload.
                loadSessions(true);
            }
        });
        listView.setLoadMoreState(false, true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_closed_session, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refresh_layout);
        listView = (PullableListView) view.findViewById(R.id.closedListView);
        emptyText = (TextView) view.findViewById(R.id.closedEmptyText);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        setupList();
        progressDialog = new LoadingDialog(getContext());
    }

    @Override
    protected void onCurrent() {
        super.onCurrent();
        // Each time this tab becomes current, the list is rebuilt from offset 0.
        loadSessions(false);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        boolean unread = SessionManager2.getInstance().isLatestSession(sessions.get(position).getId());
        VisitorMessageActivity.startInCurrent(view.getContext(), sessions.get(position), unread, true);

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

        // A tap past the data, such as on the footer row at index sessions.size(), is consumed
        // without opening the dialog.
        if (position < 0 || position >= sessions.size()) {
            return true;
        }
        ChatSession session = sessions.get(position);
        CharSequence[] items = {"清除会话"};
        // The lambda captures the session object, not the position, so the clear targets the row
        // that was pressed even if the list changes before the user picks.
        DialogUtils.showListDialog(getContext(), null, items, true, index -> clearSession(session, index));
        return true;
    }

    private void clearSession(ChatSession session, int index) {

        progressDialog.setProgressVisible(true);
        progressDialog.setMessage("正在清除会话");
        progressDialog.show();
        SessionManager2.getInstance().closeSession(session, new RequestCallbackWrapper<ChatSession>() {
            @Override
            public void onResult(int code, ChatSession result, Throwable exception) {

                // The callback can arrive after the fragment has been detached; returning early
                // avoids touching the dialog and the views.
                if (!isAdded()) {
                    return;
                }
                progressDialog.cancel();
                if (code == 200) {
                    sessions.remove(session);
                    // An in-flight page request computed its offset from the list size before this
                    // removal, so its page would be shifted by one; the flag makes its callback
                    // discard the page and reload.
                    if (loading) {
                        pendingRefresh = true;
                    }
                    updateEmptyState();
                    if (clearListener != null) {
                        // Reports one cleared session to the host.
                        clearListener.onCleared(1);
                    }
                } else {
                    progressDialog.setProgressVisible(false);
                    progressDialog.setMessage("清除会话失败");
                    progressDialog.showAndDismissAfter(1000L);
                }
            }
        });
    }

    private void loadSessions(boolean refresh) {

        if (loading) {
            if (refresh) {
                // A load-more during a request only ends the pull gesture. A full reload during a
                // request is remembered in pendingRefresh and runs when the current one returns.
                refreshLayout.loadMoreFinish(0);
            } else {
                pendingRefresh = true;
            }
            return;
        }
        loading = true;
        pendingRefresh = false;
        // Emptying the list first makes the offset below 0 for a full reload.
        if (!refresh) {
            sessions.clear();
            adapter.notifyDataSetChanged();
        }
        // The offset is the number of sessions already held; with 20 loaded, a load-more asks for
        // rows starting at 20.
        ChatApi.getOnlineSessionList(3, sessions.size(), new HttpCallback<List<ChatSession>>() {
            @Override
            public void onResult(int code, List<ChatSession> data) {

                // Cleared first so that the deferred loadSessions(false) below is not rejected by
                // the busy check.
                loading = false;
                // 加载期间有新的刷新请求时，丢弃本次结果并重新加载
                if (pendingRefresh) {
                    pendingRefresh = false;
                    // Reloads only while the fragment still has its view, because loading touches
                    // refreshLayout and the adapter.
                    if (isAdded() && getView() != null) {
                        if (refresh) {
                            refreshLayout.loadMoreFinish(0);
                        }
                        loadSessions(false);
                    }
                    return;
                }
                // A null list counts as a failure, even when the code is 200.
                boolean success = code == 200 && data != null;
                if (success) {
                    sessions.addAll(data);
                    // The whole list is re-sorted, so an appended page is merged into newest-first
                    // order rather than left at the end.
                    sortSessions(sessions);
                }
                updateEmptyState();
                if (refresh) {
                    refreshLayout.loadMoreFinish(success ? 0 : 1);
                    // Example: a load-more that succeeds with an empty page shows footerProgress
                    // and passes false to setLoadMoreState; a failed or non-empty page hides
                    // footerProgress and passes true.
                    footerProgress.setVisibility(success && data.isEmpty() ? View.VISIBLE : View.GONE);
                    listView.setLoadMoreState(false, !success || !data.isEmpty());
                } else {
                    listView.setLoadMoreState(false, true);
                    footerProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    private void updateEmptyState() {

        adapter.notifyDataSetChanged();
        emptyText.setVisibility(sessions.isEmpty() ? View.VISIBLE : View.GONE);
        // The footer is hidden while the list is empty, so only the empty text is visible.
        footerView.setVisibility(sessions.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void sortSessions(List<ChatSession> list) {

        // An empty list is left as it is.
        if (list.size() == 0) {
            return;
        }
        Collections.sort(list, timeComparator);
    }

    public void setClearListener(OnClearedListener listener) {

        clearListener = listener;
    }

    @Override
    public void onClick(View v) {

    }

    public interface OnClearedListener {
        /**
         * The count of sessions removed; clearSession always passes 1.
         */
        void onCleared(int count);
    }
}
