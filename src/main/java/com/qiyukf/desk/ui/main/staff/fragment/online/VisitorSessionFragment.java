/*
 * Lists online chat sessions newest first, loads more through pull-up, and reloads whenever its
 * tab becomes current. loadSessions has two modes: with isRefresh false it clears the list and
 * starts again, and with true it appends the next page at offset sessions.size(). The loading and
 * pendingRefresh flags keep a single request in flight; a reload asked for during a request waits
 * until that request answers, and its result is then thrown away. A long press offers to close a
 * session through SessionManager2, and a successful close removes it locally and tells an optional
 * listener.
 */
package com.qiyukf.desk.ui.main.staff.fragment.online;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.desk.ui.chat.activity.message.VisitorMessageActivity;
import com.qiyukf.desk.ui.pager.TabFragment;
import com.qiyukf.desk.widget.pulltorefresh.PullToRefreshLayout;
import com.qiyukf.desk.widget.pulltorefresh.PullableListView;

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

import adapter.SessionItemHolder;

import com.qiyukf.desk.base.adapter.BaseListAdapter;
import com.qiyukf.desk.base.adapter.ViewHolderFactory;
import com.qiyukf.desk.base.adapter.ViewHolderProvider;

public class VisitorSessionFragment extends TabFragment implements AdapterView.OnItemClickListener, View.OnClickListener,
        AdapterView.OnItemLongClickListener {

    private TextView emptyText;
    private BaseListAdapter<ChatSession> adapter;
    private View footerView;
    private PullableListView listView;
    private PullToRefreshLayout refreshLayout;
    /**
     * True while a session list request is in flight; the callback clears it first.
     */
    private boolean loading;
    /**
     * Set when a full reload is asked for, or a session is removed, during a request; the callback
     * then discards that response and reloads.
     */
    private boolean pendingRefresh;
    private View footerLabel;
    private List<ChatSession> sessions = new ArrayList<>();
    private OnSessionClearedListener sessionClearedListener;
    private ViewHolderProvider holderFactory = new ViewHolderFactory(SessionItemHolder.class);
    private LoadingDialog progressDialog;
    // Newest sessions first
    private static Comparator<ChatSession> startTimeComparator = new Comparator<ChatSession>() {
        @Override
        public int compare(ChatSession lhs, ChatSession rhs) {
            // Example: lhs at 100 and rhs at 200 give Long.compare(200, 100), which is positive,
            // so the session at 200 sorts first.
            return Long.compare(rhs.getStartTime(), lhs.getStartTime());
        }
    };

    private void setupListView() {
        adapter = new BaseListAdapter<>(getActivity(), sessions, holderFactory);
        footerView = LayoutInflater.from(getContext()).inflate(R.layout.item_chat_session_foot, listView, false);
        footerLabel = footerView.findViewById(R.id.tvNoMore);
        listView.addFooterView(footerView, null, false);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
            // Pull-down is disabled below, so this never does anything; reloads come from
            // onCurrent.
            @Override
            public void onRefresh(PullToRefreshLayout p) {
            }

            @Override
            public void onLoadMore(PullToRefreshLayout p) {
                loadSessions(true);
            }
        });
        listView.setPullEnabled(false, true);
    }

    private void clearSession(ChatSession session, int which) {
        // The same dialog is reused for the progress state and for the failure message.
        progressDialog.setProgressVisible(true);
        progressDialog.setMessage("正在清除会话");
        progressDialog.show();
        SessionManager2.getInstance().closeSession(session, new RequestCallbackWrapper<ChatSession>() {
            @Override
            public void onResult(int code, ChatSession result, Throwable exception) {
                // The close can answer after the fragment is detached, and its views and dialog
                // are then left alone.
                if (!isAdded()) {
                    return;
                }
                progressDialog.cancel();
                if (code == 200) {
                    sessions.remove(session);
                    // The running request used the old list size as its offset, so its answer is
                    // dropped and the list reloaded.
                    if (loading) {
                        pendingRefresh = true;
                    }
                    updateEmptyState();
                    if (sessionClearedListener != null) {
                        sessionClearedListener.onSessionCleared(1);
                    }
                } else {
                    progressDialog.setProgressVisible(false);
                    progressDialog.setMessage("清除会话失败");
                    // The failure text stays for 1000 ms before the dialog closes.
                    progressDialog.showAndDismissAfter(1000L);
                }
            }
        });
    }

    private void loadSessions(boolean isRefresh) {
        // Example: a pull-up during a request only stops the pull-up indicator, while a full
        // reload during a request is deferred through pendingRefresh.
        if (loading) {
            if (isRefresh) {
                refreshLayout.loadMoreFinish(0);
            } else {
                pendingRefresh = true;
            }
            return;
        }
        loading = true;
        pendingRefresh = false;
        // A full reload empties the list and shows that at once, so the request below asks from
        // offset 0.
        if (!isRefresh) {
            sessions.clear();
            adapter.notifyDataSetChanged();
        }
        ChatApi.getOnlineSessionList(4, sessions.size(), new HttpCallback<List<ChatSession>>() {
            @Override
            public void onResult(int code, List<ChatSession> result) {
                loading = false;
                // A reload was requested while this request was running: discard it and start over
                if (pendingRefresh) {
                    pendingRefresh = false;
                    // The deferred reload starts only while the fragment is still added and has
                    // its view.
                    if (isAdded() && getView() != null) {
                        if (isRefresh) {
                            refreshLayout.loadMoreFinish(0);
                        }
                        loadSessions(false);
                    }
                    return;
                }
                boolean success = code == 200 && result != null;
                if (success) {
                    sessions.addAll(result);
                    // The whole list is re-sorted after each append, so entries from a later page
                    // can land between earlier ones by start time.
                    sortByStartTime(sessions);
                }
                updateEmptyState();
                if (isRefresh) {
                    refreshLayout.loadMoreFinish(success ? 0 : 1);
                    // Example: a load-more that succeeds with an empty list shows the no-more
                    // footer and disables pull-up; a failure keeps pull-up on so it can be tried
                    // again.
                    footerLabel.setVisibility(success && result.isEmpty() ? View.VISIBLE : View.GONE);
                    listView.setPullEnabled(false, !success || !result.isEmpty());
                } else {
                    listView.setPullEnabled(false, true);
                    footerLabel.setVisibility(View.GONE);
                }
            }
        });
    }

    private void updateEmptyState() {
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(sessions.isEmpty() ? View.VISIBLE : View.GONE);
        // An empty list shows only the empty text, never the no-more footer.
        if (sessions.isEmpty()) {
            footerLabel.setVisibility(View.GONE);
        }
    }

    private void sortByStartTime(List<ChatSession> list) {
        if (list.size() != 0) {
            Collections.sort(list, startTimeComparator);
        }
    }

    public void setOnSessionClearedListener(OnSessionClearedListener listener) {
        sessionClearedListener = listener;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setupListView();
        // Created after setupListView; clearSession needs it, and that can only happen once items
        // are listed.
        progressDialog = new LoadingDialog(getContext());
    }

    @Override
    public void onClick(View v) {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_analysis_summary, container, false);
    }

    @Override
    protected void onCurrent() {
        super.onCurrent();
        // Each time the tab becomes current, the list is cleared and loaded from the start.
        loadSessions(false);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        boolean current = SessionManager2.getInstance().isLatestSession(sessions.get(position).getId());
        VisitorMessageActivity.startInCurrent(view.getContext(), sessions.get(position), current, true);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // The footer sits at position sessions.size(), so this bound keeps a long press on it from
        // opening the dialog.
        if (position >= 0 && position < sessions.size()) {
            ChatSession session = sessions.get(position);
            CharSequence[] items = {"清除会话"};
            DialogUtils.showListDialog(getContext(), null, items, true, which -> clearSession(session, which));
        }
        // Always consumes the long press, so no item click follows it.
        return true;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refreshLayoutSession);
        listView = (PullableListView) view.findViewById(R.id.sessionListView);
        emptyText = (TextView) view.findViewById(R.id.tvEmpty);
    }

    public interface OnSessionClearedListener {
        /**
         * count is the number of sessions just cleared, and this fragment always passes 1.
         */
        void onSessionCleared(int count);
    }
}
