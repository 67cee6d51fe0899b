/*
 * Shows the agent's active sessions and keeps them in sync with SessionManager2. A snapshot of the
 * manager's list is copied in once, when the page first becomes visible with a view, and then
 * sessionListener applies loads, additions, updates and removals to the same sessions list the
 * adapter reads. While the page is resumed, visible to the user and enabled, refreshTask ticks
 * once a second and updates the wait time shown on every row on screen. The listener stays
 * registered from onActivityCreated until onDestroy, longer than the view lives, so every view
 * access checks that listView is still set. Long-pressing a row closes that session through the
 * manager.
 */
package com.qiyukf.desk.ui.main.staff.fragment.online;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.desk.ui.chat.activity.message.VisitorMessageActivity;
import com.qiyukf.desk.ui.pager.TabFragment;

import adapter.SessionItemHolder;

import app.chat.network.UserConfigLoader;

import app.model3.ChatSession;

import app.session.SessionManager;
import app.session.SessionManager2;

import app.ui.dialog.DialogUtils;
import app.ui.dialog.LoadingDialog;
import app.util2.DialUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import com.qiyukf.desk.base.adapter.BaseListAdapter;
import com.qiyukf.desk.base.adapter.ViewHolderProvider;
import com.qiyukf.desk.base.adapter.ViewHolderFactory;
public class OnlineSessionFragment extends TabFragment
        implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {

    private ListView listView;
    private TextView emptyText;
    private BaseListAdapter<ChatSession> adapter;
    private LoadingDialog loadingDialog;
    private List<ChatSession> sessions = new ArrayList<>();
    private ViewHolderProvider holderFactory = new ViewHolderFactory(SessionItemHolder.class);
    /**
     * Ensures the snapshot is copied in only once per fragment instance; onDestroy resets it, and
     * later changes arrive through sessionListener.
     */
    private boolean initialLoaded = false;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Shared with the adapter as its host, and given refreshVisibleItems as a callback; its
     * requests are cancelled in onDestroyView.
     */
    private final UserConfigLoader pendingTasks = new UserConfigLoader();
    private boolean refreshEnabled = true;
    /**
     * Keeps reposting itself only while canRefresh holds; once it fails the chain stops, and only
     * scheduleRefresh starts it again.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            // 描述：每秒刷新一次可见列表项，直到不再满足刷新条件。
            if (canRefresh()) {
                refreshVisibleItems();
                mainHandler.postDelayed(this, 1000L);
            }
        }
    };

    /**
     * Orders sessions by start time, newest first, the same as on the closed-session page.
     */
    private static Comparator<ChatSession> timeComparator = new Comparator<ChatSession>() {
        @Override
        public int compare(ChatSession lhs, ChatSession rhs) {

            return Long.compare(rhs.getStartTime(), lhs.getStartTime());
        }
    };

    private SessionManager.SessionListener sessionListener = new SessionManager.SessionListener() {
        @Override
        public void onSessionsUpdated(List<ChatSession> sessions) {

            // Only ids already in the list are changed: an update for an unknown id is ignored, a
            // closed session is dropped, and the list is not re-sorted afterwards.
            for (ChatSession session : sessions) {
                for (int i = 0; i < OnlineSessionFragment.this.sessions.size(); i++) {
                    if (OnlineSessionFragment.this.sessions.get(i).getId() == session.getId()) {
                        if (session.isClosed()) {
                            OnlineSessionFragment.this.sessions.remove(i);
                        } else {
                            OnlineSessionFragment.this.sessions.set(i, session);
                        }
                        break;
                    }
                }
            }
            refreshList();
        }

        @Override
        public void onSessionsLoaded(List<ChatSession> list) {
            // 描述：用新加载的会话替换当前列表并重新排序。
            if (canRefresh()) {
                // Schedules a visible-row refresh through pendingTasks before the list is
                // replaced.
                pendingTasks.load(OnlineSessionFragment.this::refreshVisibleItems);
            }
            sessions.clear();
            sessions.addAll(list);
            sortSessions(sessions);
            refreshList();
        }

        @Override
        public void onSessionsAdded(List<ChatSession> list) {

            // Entries already in the list (by equals) are removed from the incoming list itself,
            // so the caller's list is modified and duplicates are not appended twice.
            for (Iterator<ChatSession> iterator = list.iterator(); iterator.hasNext(); ) {
                ChatSession session = iterator.next();
                if (sessions.contains(session)) {
                    iterator.remove();
                }
            }
            sessions.addAll(list);
            sortSessions(sessions);
            refreshList();
        }

        @Override
        public void onSessionRemoved(ChatSession session) {

            // Matches by id rather than equals and removes every entry with that id.
            for (Iterator<ChatSession> iterator = sessions.iterator(); iterator.hasNext(); ) {
                if (iterator.next().getId() == session.getId()) {
                    iterator.remove();
                }
            }
            refreshList();
        }

        @Override
        public void onRefresh() {
            // 描述：刷新列表展示。
            refreshList();
        }
    };

    private void refreshList() {
        // 描述：执行刷新逻辑，根据当前页面状态更新展示内容。
        if (adapter == null || listView == null) {
            return;
        }
        adapter.notifyDataSetChanged();
        emptyText.setVisibility(sessions.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void refreshVisibleItems() {
        // 描述：执行刷新逻辑，根据当前页面状态更新展示内容。
        if (listView == null) {
            return;
        }
        // Only rows currently attached to the ListView are visited; each row's tag is its
        // SessionItemHolder, and rows with other tags are skipped.
        for (int i = 0; i < listView.getChildCount(); i++) {
            Object tag = listView.getChildAt(i).getTag();
            if (tag instanceof SessionItemHolder) {
                ((SessionItemHolder) tag).updateWaitTime();
            }
        }
    }

    private void registerSessionListener(boolean register) {
        // 描述：注册或注销会话变化监听。
        SessionManager2.getInstance().registerListener(sessionListener, register);
    }

    private void sortSessions(List<ChatSession> list) {

        if (list.size() == 0) {
            return;
        }
        Collections.sort(list, timeComparator);
    }

    private void scheduleRefresh() {
        // 描述：安排当前任务在合适时机继续执行。
        mainHandler.removeCallbacks(refreshTask);
        if (canRefresh()) {
            refreshVisibleItems();
            pendingTasks.load(this::refreshVisibleItems);
            mainHandler.postDelayed(refreshTask, 1000L);
        }
    }

    private boolean canRefresh() {
        // 描述：判断当前状态是否允许继续执行该操作。
        return isResumed() && getUserVisibleHint() && refreshEnabled && listView != null;
    }

    private void setupList() {
        // 描述：配置列表的适配器、回收监听和点击监听。
        adapter = new BaseListAdapter<>(getActivity(), sessions, holderFactory);
        // The adapter gets pendingTasks as its host, and also acts as the recycler listener for
        // rows that scroll off screen.
        adapter.setHost(pendingTasks);
        listView.setAdapter(adapter);
        listView.setRecyclerListener(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_online_session, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.listView);
        emptyText = (TextView) view.findViewById(R.id.emptyText);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        setupList();
        // The snapshot is copied in before the listener is registered.
        loadInitialSessions();
        loadingDialog = new LoadingDialog(getContext());
        registerSessionListener(true);
    }

    @Override
    public void onDestroy() {

        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        registerSessionListener(false);
        initialLoaded = false;
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Stops the ticker and the pending tasks, then clears the view fields so that later
        // listener callbacks skip the UI.
        mainHandler.removeCallbacks(refreshTask);
        pendingTasks.cancelRequests();
        listView = null;
        emptyText = null;
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        boolean unread = SessionManager2.getInstance().isLatestSession(sessions.get(position).getId());
        VisitorMessageActivity.start(view.getContext(), sessions.get(position), unread);

    }

    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {

        CharSequence[] items = {"结束服务"};
        // The session is captured now because the list can change while the dialog is open.
        final ChatSession target = sessions.get(position);
        DialogUtils.showListDialog(getContext(), null, items, true, index -> {
            // The captured session is looked up again by id to get its current position; if it has
            // gone in the meantime, nothing happens.
            for (int i = 0; i < sessions.size(); i++) {
                if (sessions.get(i).getId() == target.getId()) {
                    endService(i, index);
                    return;
                }
            }
        });
        return true;
    }

    /**
     * 结束指定位置会话的服务。
     */
    private void endService(int position, int index) {
        loadingDialog.setProgressVisible(true);
        loadingDialog.setMessage("正在结束服务");
        loadingDialog.show();
        SessionManager2.getInstance().closeSession(sessions.get(position), new RequestCallbackWrapper<ChatSession>() {
            @Override
            public void onResult(int code, ChatSession result, Throwable exception) {

                // The callback can arrive after the fragment has been detached; returning early
                // avoids touching the dialog.
                if (!isAdded()) {
                    return;
                }
                loadingDialog.cancel();
                // On success nothing changes here; the list changes only through sessionListener
                // callbacks.
                if (code != 200) {
                    loadingDialog.setProgressVisible(false);
                    loadingDialog.setMessage("结束服务失败");
                    loadingDialog.showAndDismissAfter(1000L);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // 描述：处理当前点击事件，并根据控件含义执行对应页面操作。
        int id = v.getId();
        // Both views dial the same number.
        if (id == R.id.tel || id == R.id.ooxxserver) {
            DialUtil.dial(getActivity(), "4001234567");
        }
    }

    private void loadInitialSessions() {
        // 描述：按页面要求加载数据并同步到当前界面。
        if (!getUserVisibleHint() || initialLoaded || getView() == null) {
            return;
        }
        // A null snapshot leaves the list empty but still sets initialLoaded, so the copy is not
        // tried again.
        List<ChatSession> loaded = SessionManager2.getInstance().getSessionList();
        if (loaded != null) {
            sessions.addAll(loaded);
            sortSessions(sessions);
            refreshList();
        }
        initialLoaded = true;
    }

    public void scrollToFirstUnread() {
        // 描述：滚动到第一个有未读消息的会话。
        int position = -1;
        // Picks the first session in sorted order whose recent contact has unread messages; if
        // there is none, the list does not scroll. This method reads listView, so it needs the
        // view to exist.
        for (int i = 0; i < sessions.size(); i++) {
            if (sessions.get(i).getRecentContact().getUnreadCount() > 0) {
                position = i;
                break;
            }
        }
        if (position >= 0) {
            listView.setSelection(position);
        }
    }

    public void setRefreshEnabled(boolean refreshEnabled) {
        // 描述：按外部传入状态更新当前页面对应标志值。
        this.refreshEnabled = refreshEnabled;
        // Restarts or stops the ticker at once to match the new flag.
        scheduleRefresh();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Becoming visible triggers the one-time snapshot copy.
        if (isVisibleToUser) {
            loadInitialSessions();
        }
        // Runs whether the page became visible or hidden; when hidden, this only cancels the
        // pending tick.
        scheduleRefresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        scheduleRefresh();
    }

    @Override
    public void onPause() {
        // Stops the ticker while paused; onResume starts it again through scheduleRefresh.
        mainHandler.removeCallbacks(refreshTask);
        super.onPause();
    }
}
