/*
 * Shows the staff member's ongoing chat sessions in a list, newest start time first, and shows a
 * trial or expired banner based on a remote free-time check. The session list field is kept in
 * step by a SessionManager listener, which merges updates, additions, removals and full reloads
 * into it and then refreshes the adapter built over it. Loading local sessions and sending the
 * free-time request only run once the fragment is visible and its view exists. Each is guarded by
 * a flag that onDestroy resets. The owner must call setCallback before loading, because unread
 * counts and banner visibility are reported through it.
 */
package com.qiyukf.desk.ui.main.staff.fragment.online;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import app.session2.PrefsStore;
import com.qiyukf.desk.R;
import app.session.SessionManager2;
import app.session.SessionManager;
import app.session.TabSelectListener;
import com.qiyukf.desk.base.adapter.BaseListAdapter;
import com.qiyukf.desk.base.adapter.ViewHolderProvider;
import com.qiyukf.desk.base.adapter.ViewHolderFactory;
import app.model3.ChatSession;
import app.util2.DialUtil;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.msg.MsgService;
import com.qiyukf.desk.ui.BaseFragment;
import com.qiyukf.desk.ui.chat.activity.message.VisitorMessageActivity;
import com.qiyukf.desk.widget.imageview.ImageLoader;
import adapter.SessionItemHolder;
import app.ui.dialog.DialogUtils;
import app.ui.dialog.LoadingDialog;
import com.qiyukf.rpccommonlib.RPCApiFactory;
import com.qiyukf.rpccommonlib.callback.FragmentCallback;
import com.qiyukf.rpcinterface.response.QiyukfApiBase;
import com.qiyukf.rpcinterface.response.qiyukfapi.FreeTimeEntry;
import com.qiyukf.rpcinterface.response.qiyukfapi.FreeTimeAndPermissionEntry;
import com.qiyukf.rpcinterface.response.qiyukfapi.CorpPermission;
import com.qiyukf.rpcinterface.services.QiyukfApi;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import retrofit2.Call;

public class SessionListFragment extends BaseFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, View.OnClickListener {
    /**
     * Sorts by start time, newest first: comparing start times 100 and 200 returns a positive
     * value, so the session starting at 200 comes first.
     */
    private static final Comparator<ChatSession> startTimeOrder = new Comparator<ChatSession>() {
        @Override
        public int compare(ChatSession o1, ChatSession o2) {
            return Long.compare(o2.getStartTime(), o1.getStartTime());
        }
    };
    private View rootView;
    LoadingDialog loadingDialog;
    private ListView listView;
    private TextView emptyView;
    private TextView freeTrialTip;
    private TextView expiredTip;
    private BaseListAdapter<ChatSession> adapter;
    private SessionListCallback callback;
    /**
     * The adapter is created over this list, and every listener callback edits it before calling
     * refreshList.
     */
    private List<ChatSession> sessions = new ArrayList<>();
    /**
     * Guards requestFreeTime so the remote check is sent once per instance until onDestroy clears
     * it.
     */
    private boolean freeTimeRequested = false;
    /**
     * Guards loadLocalSessions, which is also the only caller that registers the listeners, so
     * they are registered at most once until onDestroy.
     */
    private boolean recentLoaded = false;
    private final SessionManager.SessionListener sessionListener = new SessionManager.SessionListener() {
        @Override
        public void onSessionsUpdated(List<ChatSession> updates) {
            // Each update replaces the entry with the same id in place. An update with no matching
            // id is dropped, and the list is not re-sorted, so a changed start time keeps its old
            // position.
            for (ChatSession session : updates) {
                for (int i = 0; i < sessions.size(); i++) {
                    if (sessions.get(i).getId() == session.getId()) {
                        sessions.set(i, session);
                        break;
                    }
                }
            }
            refreshList();
        }

        @Override
        public void onSessionsAdded(List<ChatSession> session) {
            // Removes from the incoming list itself any session already present, as judged by
            // equals, so only new sessions are appended. The merged list is then re-sorted.
            Iterator<ChatSession> iterator = session.iterator();
            while (iterator.hasNext()) {
                if (sessions.contains(iterator.next())) {
                    iterator.remove();
                }
            }
            sessions.addAll(session);
            sortSessions(sessions);
            refreshList();
        }

        @Override
        public void onSessionRemoved(ChatSession session) {
            // Only the first entry with a matching id is removed.
            Iterator<ChatSession> iterator = sessions.iterator();
            while (iterator.hasNext()) {
                ChatSession s = iterator.next();
                if (s.getId() == session.getId()) {
                    iterator.remove();
                    break;
                }
            }
            refreshList();
        }

        @Override
        public void onSessionsLoaded(List<ChatSession> sessions) {
            // The parameter shadows the field, so the field is qualified here. A full load
            // replaces all current entries instead of merging them.
            SessionListFragment.this.sessions.clear();
            SessionListFragment.this.sessions.addAll(sessions);
            sortSessions(SessionListFragment.this.sessions);
            refreshList();
        }

        @Override
        public void onRefresh() {
            refreshList();
        }
    };
    private final ViewHolderProvider sessionViewFactory = new ViewHolderFactory(SessionItemHolder.class);
    private final TabSelectListener unreadListener = new TabSelectListener() {
        @Override
        public void onUnreadCountChanged(int totalUnread) {
            SessionListFragment.this.onUnreadCountChanged(totalUnread);
        }
    };

    protected void setCallback(SessionListCallback callback) {
        this.callback = callback;
    }

    /**
     * 通知适配器刷新 如果没有会话则显示空视图的文字
     */
    final void refreshList() {
        // Dereferences adapter and emptyView, so it needs onViewCreated and initAdapter to have
        // run before any listener or load path calls it.
        adapter.notifyDataSetChanged();
        emptyView.setVisibility(sessions.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * 注册会话增删改的监听。
     */
    private void registerListeners(boolean register) {
        // The same flag goes to both registrations, so true subscribes both listeners and false
        // unsubscribes both.
        SessionManager2.getInstance().registerListener(sessionListener, register);
        // 注册未读数变化的监听
        SessionManager2.getInstance().registerUnreadListener(unreadListener, register);
    }

    /**
     * 跳转到第一个未读消息的位置
     */
    private void scrollToUnread() {
        // Because sessions is sorted newest first, this picks the newest session with unread
        // messages. If none has any, position stays -1 and the list is not scrolled.
        int position = -1;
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

    /**
     * 按照会话开始时间降序排序
     *
     */
    private void sortSessions(List<ChatSession> list) {
        // Collections.sort is stable, so sessions with equal start times keep their relative
        // order.
        if (list.size() == 0) {
            return;
        }

        Collections.sort(list, startTimeOrder);
    }

    /**
     * 如果未读数发生变化，通知上层
     *
     */
    private void onUnreadCountChanged(int unreadCount) {
        // Both the unread listener and loadLocalSessions reach the owner through here, with no
        // null check on callback.
        callback.onUnreadCountChange(unreadCount);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ensureActivity();
        // initAdapter needs listView from onViewCreated, which runs earlier, and loadLocalSessions
        // needs the adapter for refreshList, so this order matters.
        initAdapter();
        loadLocalSessions();
        loadingDialog = new LoadingDialog(getContext());
        // Sends only if the fragment is already visible; otherwise setUserVisibleHint tries again
        // later.
        requestFreeTime();
        clearEmojiCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates once and hands back the same root view if the view is created again.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_session_list, container, false);
        }
        return rootView;
    }

    public void onCurrent() {
        NIMClient.getService(MsgService.class).setChattingAccount(-1L, null);
    }

    public void onCurrentTabDoubleTap() {
        scrollToUnread();
    }

    @Override
    public void onDestroy() {
        // A dialog still showing is cancelled so it does not outlive the fragment's context.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        registerListeners(false);
        // Both guard flags are cleared so loadLocalSessions and requestFreeTime would run again if
        // this instance is set up anew.
        freeTimeRequested = false;
        recentLoaded = false;
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row position indexes sessions directly. The latest-session check is passed to the
        // activity as its update flag.
        boolean update = SessionManager2.getInstance().isLatestSession(sessions.get(position).getId());
        VisitorMessageActivity.start(view.getContext(), sessions.get(position), update);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final CharSequence[] items = {"结束服务"};
        final ChatSession target = sessions.get(position);
        // Picking the single item ends the service for the session captured at long-press time,
        // even if the list has changed since. EndSessionCallback receives this fragment.
        DialogUtils.showListDialog(getContext(), null, items, true, which -> {
            loadingDialog.setCancelable(true);
            loadingDialog.setMessage("正在结束服务");
            loadingDialog.show();
            SessionManager2.getInstance().closeSession(target, new EndSessionCallback(SessionListFragment.this));
        });
        // Returning true consumes the long press, so onItemClick is not also fired.
        return true;
    }

    public void onLeave() {
        NIMClient.getService(MsgService.class).setChattingAccount(0L, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.list_view);
        emptyView = (TextView) view.findViewById(R.id.empty);
        freeTrialTip = view.findViewById(R.id.tv_session_list_free_trial);
        expiredTip = view.findViewById(R.id.tv_session_list_expired);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Only the first visible call per instance sends the request; the flag blocks the rest
            // until onDestroy. The local load is guarded by its own flag in the same way.
            loadLocalSessions();
            requestFreeTime();
        }
    }

    private void ensureActivity() {
        if (getActivity() == null) {
            return;
        }
    }

    private void clearEmojiCache() {
        ImageLoader.clearCache();
    }

    private void requestFreeTime() {
        // getView() is null before onViewCreated, so a visible call that arrives before the view
        // exists does nothing and the flag stays false.
        if (getUserVisibleHint() && !freeTimeRequested && getView() != null) {
            FragmentCallback callback = new FragmentCallback<QiyukfApiBase<FreeTimeAndPermissionEntry>>(this) {
                @Override
                public void onFail(Call<QiyukfApiBase<FreeTimeAndPermissionEntry>> call, Throwable t) {
                    super.onFail(call, t);
                    // On failure neither banner is shown and the list is made visible again, with
                    // the empty text following the session count.
                    freeTrialTip.setVisibility(View.GONE);
                    expiredTip.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(sessions.isEmpty() ? View.VISIBLE : View.GONE);
                    SessionListFragment.this.callback.onVisibilityChange(View.VISIBLE);
                }

                @Override
                public void onResponse(QiyukfApiBase<FreeTimeAndPermissionEntry> response) {
                    FreeTimeAndPermissionEntry freeTimeInfo = response.getResult();
                    applyFreeTime(freeTimeInfo);
                }
            };
            // The flag is set right after enqueue, so a second visible call while the response is
            // pending sends nothing.
            RPCApiFactory.create(QiyukfApi.class).getFreeTimeAndPermission(PrefsStore.getTokenValue()).enqueue(callback);
            freeTimeRequested = true;
        }
    }

    private void initAdapter() {
        adapter = new BaseListAdapter<>(getActivity(), sessions, sessionViewFactory);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
    }

    private void applyFreeTime(FreeTimeAndPermissionEntry freeTimeInfo) {
        if (freeTimeInfo != null && freeTimeInfo.getFreeTimeEntry() != null) {
            FreeTimeEntry entry = freeTimeInfo.getFreeTimeEntry();
            // The trial banner appears only when the deadline is flagged, the remaining-days
            // string parses to a nonzero number and core functions are still on. For example,
            // restDays "5" shows a banner with 5 days left.
            if (entry.isShowDeadLine() && Integer.parseInt(entry.getRestDays()) != 0 && !entry.isShutCoreFunc()) {
                freeTrialTip.setVisibility(View.VISIBLE);
                freeTrialTip.setText(Html.fromHtml("<font color=\"#ffffff\">免费试用中 (剩余 </font>"
                                + "<font color=\"#ffffff\">" + entry.getRestDays() + " 天)<br></font>"
                                + "<font color=\"#ffffff\">如需订购请联系</font><font color=\"#5092e1\">在线客服 </font><font color=\"#ffffff\">或致电 </font>"
                                + "<font color=\"#5092e1\"> 400-555-0100</font>"
                ));
            } else {
                freeTrialTip.setVisibility(View.GONE);
            }
            // When core functions are shut, the list and empty text are hidden and the owner is
            // told GONE. Otherwise the list comes back and the owner is told VISIBLE.
            if (entry.isShutCoreFunc()) {
                listView.setVisibility(View.GONE);
                expiredTip.setVisibility(View.VISIBLE);
                expiredTip.setText(Html.fromHtml("<font color=\"#200000\">免费试用已到期，如需订购请联系<br> </font>"
                                + "<font color=\"#5092e1\">在线客服 </font>"
                                + "<font color=\"#200000\">或致电 </font>"
                                + "<font color=\"#5092e1\"> 400-555-0100</font>"
                ));
                emptyView.setVisibility(View.GONE);
                callback.onVisibilityChange(View.GONE);
            } else {
                listView.setVisibility(View.VISIBLE);
                expiredTip.setVisibility(View.GONE);
                emptyView.setVisibility(sessions.isEmpty() ? View.VISIBLE : View.GONE);
                callback.onVisibilityChange(View.VISIBLE);
            }
            // Both banners route clicks to onClick, which dials the same number for either one.
            freeTrialTip.setOnClickListener(this);
            expiredTip.setOnClickListener(this);
        }
        if (freeTimeInfo != null && freeTimeInfo.getPermissionJson() != null) {
            CorpPermission permissionJson = freeTimeInfo.getPermissionJson();
            if (permissionJson == null) {
                return;
            }
            // A SESSION_MARK_MESSAGE_READ value of 1 is stored as true and any other value as
            // false. START_OFFLINE_SESSION is copied unchanged into the shared corp permission.
            PrefsStore.setReadPermission(permissionJson.SESSION_MARK_MESSAGE_READ == 1);
            SessionManager2.getCorpSettingManager().getPermission().START_OFFLINE_SESSION = permissionJson.START_OFFLINE_SESSION;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_session_list_free_trial:
            case R.id.tv_session_list_expired:
                DialUtil.dial(getActivity(), "4005550100");
                break;
        }
    }

    private void loadLocalSessions() {
        // This is the only place listeners are registered. It runs from onActivityCreated and again
        // when the page becomes visible; until then nothing is registered or loaded.
        if (getUserVisibleHint() && !recentLoaded && getView() != null) {
            // Listeners are registered before the current list is read, and the owner gets the
            // current total unread count right away.
            registerListeners(true);
            onUnreadCountChanged(SessionManager2.getInstance().getTotalUnreadCount());
            List<ChatSession> recentContacts = SessionManager2.getInstance().getSessionList();
            if (recentContacts != null) {
                sessions.addAll(recentContacts);
                sortSessions(sessions);
                refreshList();
            }
            // Set even when getSessionList returns null, so a null result is not retried until
            // onDestroy.
            recentLoaded = true;
        }
    }

    /**
     * Implemented by the owner passed to setCallback. onVisibilityChange receives View.VISIBLE or
     * View.GONE depending on whether the list is shown, and onUnreadCountChange receives the total
     * unread count from SessionManager2.
     */
    public interface SessionListCallback {
        void onVisibilityChange(int visibility);
        void onUnreadCountChange(int unreadCount);
    }
}
