/*
 * Shows the staff member's customer sessions, along with connection and online/suspend state in
 * the title bar and a queue-size tip. onActivityCreated builds the adapter over sessionList,
 * registers four observers and loads the sessions already known; onDestroy unregisters the same
 * observers. Session-manager callbacks change sessionList in place and then notify the adapter, so
 * the adapter, the click handlers and scrollToFirstUnread all work on one shared list. A long
 * press opens a dialog that closes that session, and the title-bar state area opens a popup that
 * switches the staff status through the status manager. Connection status events drive
 * updateNimStatus, which fetches the queue size over HTTP once sync is done.
 */
package com.qiyukf.desk.main.session;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.activity.BaseFragment;
import com.qiyukf.desk.application.AppProfile;
import com.qiyukf.desk.application.UnicornSessionManager;
import com.qiyukf.desk.chat.activity.VisitorMessageActivity;
import com.qiyukf.desk.common.adapter.TAdapter;
import com.qiyukf.desk.common.adapter.TAdapterDelegate;
import com.qiyukf.desk.common.adapter.TViewHolder;
import com.qiyukf.desk.http.UnicornHttpClient;
import com.qiyukf.desk.http.util.UnicornCallback;
import com.qiyukf.desk.main.DeskActivity;
import com.qiyukf.desk.model.UnicornSession;
import com.qiyukf.desk.nimlib.SDKState;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.Observer;
import com.qiyukf.desk.nimlib.sdk.RequestCallback;
import com.qiyukf.desk.nimlib.sdk.StatusCode;
import com.qiyukf.desk.nimlib.sdk.auth.AuthServiceObserver;
import com.qiyukf.desk.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.nimlib.sdk.msg.model.RecentContact;
import com.qiyukf.desk.protocol.notification.QueueChangedAttachment;
import com.qiyukf.desk.protocol.notification.YsfAttachmentBase;
import com.qiyukf.desk.ui.dialog.CloseSessionDialog;
import com.qiyukf.desk.ui.dialog.ProgressDialog;
import com.qiyukf.desk.utils.binding.Bind;
import util2.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class SessionListFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemLongClickListener, PopupWindow.OnDismissListener {

    // 按开始时间倒序
    private static Comparator<UnicornSession> comp = new Comparator<UnicornSession>() {
        @Override
        public int compare(UnicornSession o1, UnicornSession o2) {
            return Long.compare(o2.getStartTime(), o1.getStartTime());
        }
    };

    private View mRootView;
    private PopupWindow mPopupWindow;

    @Bind(R.id.session_list_view)
    private ListView lvSessionList;
    @Bind(R.id.tips_layout)
    private RelativeLayout tipsLayout;
    @Bind(R.id.tips_icon)
    private ImageView tipsIcon;
    @Bind(R.id.tips_hint)
    private TextView tipsHint;
    @Bind(R.id.ll_title_bar_state_area)
    private LinearLayout llTitleBarStateArea;
    @Bind(R.id.tv_title_bar_state)
    private TextView tvTitleBarState;
    @Bind(R.id.title_bar_progress)
    private ProgressBar titleBarProgress;


    private ImageView ivOnline, ivSuspend;
    private TextView tvOnline, tvSuspend;

    /**
     * The adapter keeps this same list object, so every change is made to its contents and the
     * reference is never replaced.
     */
    private List<UnicornSession> sessionList = new ArrayList<>();
    private TAdapter<UnicornSession> adapter;
    private ProgressDialog mProgress;
    private CloseSessionDialog mDialog;

    // 会话列表数据监听
    private UnicornSessionManager.SessionDataObserver observer = new UnicornSessionManager.SessionDataObserver() {
        // 重置会话列表
        @Override
        public void onReset(List<UnicornSession> sessions) {
            // A reset replaces the entire contents with the given sessions and sorts them again.
            sessionList.clear();
            sessionList.addAll(sessions);
            sortSessionList(sessionList);
            refreshList();
        }

        // 添加新增会话
        @Override
        public void onAdd(List<UnicornSession> sessions) {
            // Sessions already shown, as judged by contains and therefore by UnicornSession's
            // equals, are removed from the passed-in list itself. Only the remaining sessions are
            // appended.
            Iterator<UnicornSession> it = sessions.iterator();
            // 过滤已存在的会话
            while (it.hasNext()) {
                UnicornSession session = it.next();
                if (sessionList.contains(session)) {
                    it.remove();
                }
            }
            sessionList.addAll(sessions);
            sortSessionList(sessionList);
            refreshList();
        }

        // 更新会话
        @Override
        public void onUpdate(List<UnicornSession> sessions) {
            // Each incoming session replaces the first entry with the same id. Sessions whose id
            // is not present are ignored, and the list is not sorted again, so an entry keeps its
            // old position.
            for (UnicornSession session : sessions) {
                for (int index = 0; index < sessionList.size(); index++) {
                    UnicornSession tempSession = sessionList.get(index);
                    if (tempSession.getId() == session.getId()) {
                        sessionList.set(index, session);
                        break;
                    }
                }
            }
            refreshList();
        }

        // 移除会话
        @Override
        public void onRemove(UnicornSession session) {
            // Removes only the first entry with a matching id. If no entry matches, the list is
            // unchanged but the adapter is still notified.
            Iterator<UnicornSession> it = sessionList.iterator();
            while (it.hasNext()) {
                UnicornSession tempSession = it.next();
                if (tempSession.getId() == session.getId()) {
                    it.remove();
                    break;
                }
            }
            refreshList();
        }
    };

    // 网络状态观察者
    private Observer<StatusCode> mStatusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode statusCode) {
            updateNimStatus();
        }
    };

    // 排队通知观察者
    private Observer<CustomNotification> mQueueChangedObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification notification) {
            // Only attachments whose command id is 82 are handled as queue changes and cast to
            // QueueChangedAttachment. Any other notification leaves the tip as it is.
            YsfAttachmentBase attachmentBase = (YsfAttachmentBase) notification.getAttachment();
            if (attachmentBase != null && attachmentBase.getCmdId() == 82) {
                QueueChangedAttachment attachment = (QueueChangedAttachment) attachmentBase;
                // 有排队人数则显示
                if (attachment.getCount() > 0) {
                    tipsLayout.setVisibility(View.VISIBLE);
                    tipsIcon.setVisibility(View.GONE);
                    tipsHint.setText(String.format("排队数：%s人", attachment.getCount()));
                } else {
                    tipsLayout.setVisibility(View.GONE);
                }
            }
        }
    };

    // 在线／暂停状态观察者
    private Observer<Integer> onlineStatusObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer t) {
            updateOnlineStatus();
        }
    };

    /**
     * The list has one row type: every position uses QiyuSessionViewHolder and every row is
     * enabled.
     */
    private TAdapterDelegate delegate = new TAdapterDelegate() {
        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public Class<? extends TViewHolder> viewHolderAtPosition(int i) {
            return QiyuSessionViewHolder.class;
        }

        @Override
        public boolean enabled(int i) {
            return true;
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = onCreateViewWithTitleBar(inflater.inflate(R.layout.fragment_session_list, container, false));
        return mRootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title starts as the staff member's real name. updateNimStatus may replace it with
        // the connecting text.
        setTitle(AppProfile.getStaffInfo().getRealname());
        initListView();
        prepareData();
        mDialog = new CloseSessionDialog(getContext());
        mProgress = new ProgressDialog(getContext());
        llTitleBarStateArea.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        if (mProgress != null && mProgress.isShowing()) {
            mProgress.cancel();
        }
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
        }
        // Passing false to the same four observe calls used at start-up detaches the observers, so
        // their callbacks stop touching this fragment's views after it is destroyed.
        registerObserver(false);
        super.onDestroy();
    }

    @Override
    protected int titleBarLayout() {
        return R.layout.title_bar_desk;
    }

    private void initListView() {
        // Click positions index straight into sessionList because the adapter is built over that
        // same list.
        adapter = new TAdapter<>(getActivity(), sessionList, delegate);
        lvSessionList.setAdapter(adapter);
        lvSessionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VisitorMessageActivity.start(view.getContext(), sessionList.get(position));
            }
        });
        lvSessionList.setOnItemLongClickListener(this);
    }

    private void prepareData() {
        // Observers are registered before the current list is read, so changes that arrive after
        // the snapshot still reach this fragment.
        registerObserver(true);
        List<UnicornSession> list = AppProfile.getSessionManager().getCurrentSessionList();
        // With no current list nothing is added, but the status labels are still brought up to
        // date below.
        if (list != null) {
            sessionList.addAll(list);
            sortSessionList(sessionList);
            refreshList();
        }
        updateOnlineStatus();
        updateNimStatus();
    }

    private void registerObserver(boolean register) {
        // 注册网络变化监听
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(mStatusObserver, register);
        // 注册排队状态通知监听
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(mQueueChangedObserver, register);
        // 注册在线／暂停状态变化监听
        AppProfile.getStatusManager().observeStaffStatus(onlineStatusObserver, register);
        // 注册会话列表变化监听
        AppProfile.getSessionManager().observeStaffStatus(observer, register);
    }

    /**
     * Scrolls to the first session in sorted order whose unread count is above zero. If no session
     * has unread messages, the list does not move.
     */
    public void scrollToFirstUnread() {
        int index = -1;
        for (int i = 0; i < sessionList.size(); i++) {
            UnicornSession session = sessionList.get(i);
            RecentContact contact = session.getRecentContact();
            if (contact.getUnreadCount() > 0) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            lvSessionList.setSelection(index);
        }
    }

    private void refreshList() {
        adapter.notifyDataSetChanged();
    }

    private void sortSessionList(List<UnicornSession> list) {
        // An empty list returns early without sorting.
        if (list.size() == 0) {
            return;
        }
        Collections.sort(list, comp);
    }

    private void updateQueueSize() {
        // Only a response code of 200 updates the tip. It is rendered the same way as the queue
        // notification: a positive count shows the tip and zero hides it.
        UnicornHttpClient.getQueueSize(new UnicornCallback<Integer>() {
            @Override
            public void onResult(int code, Integer data) {
                if (code == 200) {
                    if (data > 0) {
                        tipsLayout.setVisibility(View.VISIBLE);
                        tipsIcon.setVisibility(View.GONE);
                        tipsHint.setText(String.format("排队数：%s人", data));
                    } else {
                        tipsLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
        // The session is read at press time so the dialog acts on that session even if the list
        // changes later. The single shared dialog gets a new listener on each long press.
        final UnicornSession closingSession = sessionList.get(position);
        mDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mProgress.showProgress(true);
                mProgress.setMessage("正在结束服务");
                mProgress.show();
                // On success the list itself is not changed here; only a redraw is requested.
                AppProfile.getSessionManager().closeSession(closingSession, new RequestCallback<UnicornSession>() {
                    @Override
                    public void onSuccess(UnicornSession session) {
                        // isAdded guards these callbacks, which can arrive after the fragment has
                        // been detached and its dialogs are no longer valid.
                        if (isAdded()) {
                            mProgress.cancel();
                            refreshList();
                        }
                    }

                    @Override
                    public void onFailed(int code) {
                        // On failure the same progress dialog is reopened without the spinner,
                        // shows the failure text, and closes itself after 1000 ms.
                        if (isAdded()) {
                            mProgress.cancel();
                            mProgress.showProgress(false);
                            mProgress.setMessage("结束服务失败");
                            mProgress.show();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mProgress.cancel();
                                }
                            }, 1000);
                        }
                    }

                    @Override
                    public void onException(Throwable exception) {
                        // Exceptions get the same failure display as onFailed.
                        if (isAdded()) {
                            mProgress.cancel();
                            mProgress.showProgress(false);
                            mProgress.setMessage("结束服务失败");
                            mProgress.show();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mProgress.cancel();
                                }
                            }, 1000);
                        }
                    }
                });
            }
        });
        mDialog.show();
        // Returning true consumes the long press, so the item click handler does not also open the
        // session.
        return true;
    }

    @Override
    public void onClick(View v) {
        // One handler serves the title-bar area and both popup rows. Status 1 means online and 2
        // means suspended, matching the == 1 checks in setIsOnline's callers and in
        // updateOnlineStatus.
        switch (v.getId()) {
            case R.id.ll_online:
                switchOnlineStatus(1);
                break;

            case R.id.ll_suspend:
                switchOnlineStatus(2);
                break;

            case R.id.ll_title_bar_state_area:
                showStateSelectWindow();
                break;
        }
    }

    // 展示上／下线选择窗
    private void showStateSelectWindow() {
        // 设置背景半透明
        ((DeskActivity) getActivity()).backgroundTranslucent(true);
        // The popup content is inflated anew each time it opens, and the four option fields are
        // pointed at the new views.
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.desk_switch_status_window, null);
        tvOnline = (TextView) contentView.findViewById(R.id.tv_online);
        tvSuspend = (TextView) contentView.findViewById(R.id.tv_suspend);
        ivOnline = (ImageView) contentView.findViewById(R.id.iv_online);
        ivSuspend = (ImageView) contentView.findViewById(R.id.iv_suspend);
        contentView.findViewById(R.id.ll_online).setOnClickListener(this);
        contentView.findViewById(R.id.ll_suspend).setOnClickListener(this);
        // A focusable window with a transparent background and outside touch enabled can be
        // dismissed by tapping outside it, which triggers onDismiss to clear the translucent
        // background.
        mPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        mPopupWindow.setOutsideTouchable(true);
        mPopupWindow.setOnDismissListener(this);
        mPopupWindow.setAnimationStyle(R.style.status_popup_anim);
        mPopupWindow.showAsDropDown(mRootView.findViewById(R.id.fl_title_bar));
        // Marks the staff member's current status as selected when the popup opens.
        setIsOnline(AppProfile.getStatusManager().getStatus() == 1);
    }

    // 切换上／下线状态
    private void switchOnlineStatus(int status) {
        // The selection changes at once, before the request finishes. The popup closes after 100
        // ms whatever the result, and the title label changes only through the success callback or
        // the status observer.
        setIsOnline(status == 1);
        AppProfile.getStatusManager().updateStatus(status, requestCallback);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    mPopupWindow.dismiss();
                }
            }
        }, 100);
    }

    // Update select items
    private void setIsOnline(boolean isOnline) {
        // These views exist only after the popup has been opened once, so calls made before that
        // are ignored.
        if (tvOnline != null && tvSuspend != null && ivOnline != null && ivSuspend != null) {
            tvOnline.setSelected(isOnline);
            tvSuspend.setSelected(!isOnline);
            ivOnline.setVisibility(isOnline ? View.VISIBLE : View.GONE);
            ivSuspend.setVisibility(isOnline ? View.GONE : View.VISIBLE);
        }
    }

    // 状态切换请求回调
    private RequestCallback requestCallback = new RequestCallback<Void>() {
        @Override
        public void onSuccess(Void param) {
            // On success the title-bar label is re-read from the status manager rather than taken
            // from the requested value.
            updateOnlineStatus();
        }

        @Override
        public void onFailed(int code) {
            ToastUtil.showToast(R.string.text_activity_desk_state_failed);
        }

        @Override
        public void onException(Throwable exception) {
            ToastUtil.showToast(R.string.text_activity_desk_state_failed);
        }
    };

    // popup窗口关闭时的回调
    @Override
    public void onDismiss() {
        ((DeskActivity) getActivity()).backgroundTranslucent(false);
    }

    // 更新在线状态
    private void updateOnlineStatus() {
        // Any status other than 1 shows the suspend label. Suspending hides the queue tip, but
        // going online does not show it again here; the next queue update does that.
        boolean isOnline = (AppProfile.getStatusManager().getStatus() == 1);
        tvTitleBarState.setText(isOnline ? R.string.text_activity_desk_state_online
                : R.string.text_activity_desk_state_suspend);
        // Hide tips when suspend
        if (!isOnline) {
            tipsLayout.setVisibility(View.GONE);
        }
    }

    private void updateNimStatus() {
        // Statuses not listed below leave the title bar and tip unchanged.
        StatusCode status = NIMClient.getStatus();
        switch (status) {
            case UNLOGIN:
                // The offline display waits 5000 ms and is applied only if the fragment is still
                // attached and SDKState still reports UNLOGIN, so a short logged-out moment does
                // not flash the warning.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (isAdded() && SDKState.getStatus() == StatusCode.UNLOGIN) {
                            titleBarProgress.setVisibility(View.GONE);
                            setTitle(AppProfile.getStaffInfo().getRealname());
                            tipsLayout.setVisibility(View.VISIBLE);
                            tipsIcon.setVisibility(View.VISIBLE);
                            tipsHint.setText("当前网络不可用，请检查你的网络");
                            llTitleBarStateArea.setEnabled(false);
                            tvTitleBarState.setTextColor(getResources().getColor(R.color.ysf_grey_bbbbbb));
                        }
                    }
                }, 5000);
                break;

            // A broken network applies the same offline display as UNLOGIN, but immediately.
            case NET_BROKEN:
                titleBarProgress.setVisibility(View.GONE);
                setTitle(AppProfile.getStaffInfo().getRealname());
                tipsLayout.setVisibility(View.VISIBLE);
                tipsIcon.setVisibility(View.VISIBLE);
                tipsHint.setText("当前网络不可用，请检查你的网络");
                llTitleBarStateArea.setEnabled(false);
                tvTitleBarState.setTextColor(getResources().getColor(R.color.ysf_grey_bbbbbb));
                break;

            // While connecting or logging in, the title shows a spinner and "连接中…", the tip is
            // hidden, and status switching is disabled.
            case CONNECTING:
            case LOGINING:
            case LOGINED:
                titleBarProgress.setVisibility(View.VISIBLE);
                setTitle("连接中…");
                tipsLayout.setVisibility(View.GONE);
                llTitleBarStateArea.setEnabled(false);
                tvTitleBarState.setTextColor(getResources().getColor(R.color.ysf_grey_bbbbbb));
                break;

            // Only SYNC_DONE enables the status switch again and asks the server for the current
            // queue size.
            case SYNC_DONE:
                titleBarProgress.setVisibility(View.GONE);
                setTitle(AppProfile.getStaffInfo().getRealname());
                llTitleBarStateArea.setEnabled(true);
                tvTitleBarState.setTextColor(getResources().getColor(R.color.ysf_grey_666666));
                updateQueueSize();
                break;
        }
    }
}
