/*
 * Shows the staff "online" page: a three-page pager (online sessions, session records, leave
 * messages) with a tab strip, and a banner showing the customer queue count that opens a queue
 * dialog when tapped. Connection status changes, custom notifications and queue-enter events all
 * feed one flow: they refresh the status text, re-poll the queue count through `ChatApi.pollQueue`
 * when the client status is `SYNC_DONE`, and redraw the banner in `updateEmptyView`. The shared
 * state is `queueCount` plus `networkBroken`, which together decide whether the banner is shown,
 * what it says and whether it can be clicked. Observers and the tracker listener are added in
 * `initContent` and removed in `onDestroy`, so the two must stay paired.
 */
package com.qiyukf.desk.ui.main.staff.fragment.online;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.Observer;
import com.qiyukf.desk.nimlib.sdk.StatusCode;
import com.qiyukf.desk.nimlib.sdk.auth.AuthServiceObserver;
import com.qiyukf.desk.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.protocol.CommandAttachment;
import com.qiyukf.desk.protocol.notification.QueueCountNotification;
import com.qiyukf.desk.ui.main.TabPage;
import com.qiyukf.desk.ui.main.staff.fragment.StateSwitchMenuHelper;
import com.qiyukf.desk.widget.SwitchTabView;
import adapter.TabPagerAdapter;
import app.annotation.FieldTag;
import app.chat.network.ChatApi;
import app.session.AccountSession;
import app.session.QueueEnterTracker;
import app.session.SessionManager2;

import java.util.ArrayList;
import java.util.List;

public class StaffOnlineFragment extends TabPage implements QueueSessionDialogFragment.SessionListener {

    @FieldTag(R.id.tab_title)
    private SwitchTabView tabView;
    private ProgressBar progressBar;
    private TextView statusText;
    private FrameLayout container;
    @FieldTag(R.id.viewpager)
    private ViewPager viewPager;
    @FieldTag(R.id.rl_empty)
    private RelativeLayout queueLayout;
    @FieldTag(R.id.iv_empty)
    private ImageView emptyIcon;
    @FieldTag(R.id.tv_empty)
    private TextView emptyText;
    /**
     * Built from activity views in `initContent` and released in `onDestroy`.
     */
    private StateSwitchMenuHelper queueHelper;

    private TabPagerAdapter pagerAdapter;
    private OnlineSessionTabsFragment badgeTabFragment;
    private SessionRecordFragment recordTabFragment;
    private LeaveMessageFragment listTabFragment;
    /**
     * The order of adds in `initContent` fixes the page indexes: 0 is the badge (online sessions)
     * page, 1 the records page, 2 the leave message page. `currentTab` indexes into this list.
     */
    private List<Fragment> pages = new ArrayList<>(3);
    private int currentTab = 0;

    /**
     * Last known queue size, never negative because `onTotalChanged` clamps it. Read with
     * `networkBroken` and the client status by `isQueueAvailable` and `updateEmptyView`.
     */
    private int queueCount;
    private QueueEnterTracker eventRegistry;

    @Override
    protected int getContentLayoutId() {
        return R.layout.fragment_staff_online;
    }

    @Override
    protected void initContent() {
        Activity activity = getActivity();
        if (activity != null) {
            progressBar = activity.findViewById(R.id.pb_connect);
            statusText = activity.findViewById(R.id.tv_tab_bottom);
            container = activity.findViewById(R.id.tab_fragment);
        }
        View queueEntryView = getActivity().findViewById(R.id.iv_advance);
        queueHelper = new StateSwitchMenuHelper(statusText, container, queueEntryView);
        badgeTabFragment = new OnlineSessionTabsFragment();
        badgeTabFragment.setTabListener(new OnlineSessionTabsFragment.TabVisibilityListener() {
            @Override
            public void selectTab(int index) {
                setTabBadgeCount(index);
            }

            @Override
            public void setBottomVisibility(int visibility) {
                // The child fragment can ask to hide or show the bottom status text, but only
                // while this tab page is the visible one, so a hidden page cannot change it.
                if (!isCurrent()) {
                    return;
                }
                statusText.setVisibility(visibility);
            }
        });
        recordTabFragment = new SessionRecordFragment();
        listTabFragment = new LeaveMessageFragment();
        pages.add(badgeTabFragment);
        pages.add(recordTabFragment);
        pages.add(listTabFragment);
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), pages);
        // Taps are ignored inside `onQueueEntryClicked` unless the queue is available, so the
        // listener can be attached before any count is known.
        queueLayout.setOnClickListener(view -> onQueueEntryClicked(view));
        viewPager.setAdapter(pagerAdapter);
        // With three pages, a limit of 3 keeps every page alive when the user swipes, so their
        // state is not rebuilt.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabView.scrollIndicator(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Also keeps `currentTab` right after a swipe, since `selectTab` only runs for
                // taps on the tab strip.
                currentTab = position;
                tabView.setPosition(position);
                if (position == 0) {
                    badgeTabFragment.onCurrent();
                } else {
                    badgeTabFragment.onLeave();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // 标签栏点击直接切换（默认有平滑滚动动画）
        tabView.setOnTabSelectListener(tab -> selectTab(tab));

        // The order matters: observers are registered before the first `updateConnectStatus`, so a
        // status change during setup still reaches `onStatusChanged`.
        updateTitle();
        registerObservers(true);

        eventRegistry = SessionManager2.getInstance().getQueueEnterTracker();
        eventRegistry.addListener(eventListener);
        updateConnectStatus();
    }

    @Override
    public void onCurrent() {
        super.onCurrent();
        if (badgeTabFragment != null) {
            badgeTabFragment.onCurrent();
        }
        headerView.setVisibility(AccountSession.isQueueEnabled() ? View.VISIBLE : View.GONE);
        statusText.setVisibility(View.VISIBLE);
        updateTitle();
    }

    @Override
    public void onLeave() {
        super.onLeave();
        if (badgeTabFragment != null) {
            badgeTabFragment.onLeave();
        }
        if (recordTabFragment != null) {
            recordTabFragment.onLeave();
        }
        // The progress bar and status text belong to the activity and are shared with other tabs,
        // so they are hidden when this page is left.
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.GONE);
        // A queue dialog left open would stay over another tab, so it is dismissed. The state-loss
        // variant avoids a failure when leaving happens after state was saved.
        QueueSessionDialogFragment queueSessionDialogFragment = findQueueSessionList();
        if (queueSessionDialogFragment != null) {
            queueSessionDialogFragment.dismissAllowingStateLoss();
        }
    }


    @Override
    public void onCurrentTabDoubleTap() {
        // Only the session page (index 0) reacts to a double tap on this tab.
        if (currentTab == 0) {
            badgeTabFragment.onCurrentTabDoubleTap();
        }
    }

    @Override
    public void onDestroy() {
        if (eventRegistry != null) {
            eventRegistry.removeListener(eventListener);
        }
        if (queueHelper != null) {
            queueHelper.release();
        }
        // Mirrors `registerObservers(true)` from `initContent`, so the SDK does not keep calling
        // into a destroyed fragment.
        registerObservers(false);
        super.onDestroy();
    }

    @Override
    public void onTotalChanged(int count) {
        // A negative count from the dialog or from the server is stored as 0, which hides the
        // count banner.
        queueCount = Math.max(0, count);
        updateEmptyView();
    }

    @Override
    public void onFinished() {
        // Called when the queue dialog reports it is done. The reset runs only if this page is
        // attached and showing: the pager jumps to page 0 with no animation and the session page
        // goes back to its first inner tab.
        if (!isAdded() || !isCurrent()) {
            return;
        }
        viewPager.setCurrentItem(0, false);
        if (badgeTabFragment != null) {
            badgeTabFragment.resetToFirstTab();
        }
    }

    /**
     * Stored in a field so that `onDestroy` can remove the same listener instance it added.
     */
    private final QueueEnterTracker.QueueEnterListener eventListener = (nimMsgId, sourceMsgId, serviceId, workerId) -> onEventReceived(nimMsgId, sourceMsgId, serviceId, workerId);

    /**
     * Set by `updateConnectStatus` from the client status, and by the delayed `onReconnectCheck`
     * when the client is still logged out after 5 seconds.
     */
    private boolean networkBroken;

    private boolean isQueueAvailable() {
        // The banner can be tapped only when there is at least one queued customer, the client has
        // finished syncing and the network is not marked broken.
        return queueCount > 0 && NIMClient.getStatus() == StatusCode.SYNC_DONE && !networkBroken;
    }

    private void selectTab(int index) {
        currentTab = index;
        viewPager.setCurrentItem(index);
        if (index == 0) {
            badgeTabFragment.onCurrent();
        } else {
            badgeTabFragment.onLeave();
        }
    }

    private void onEventReceived(long nimMsgId, long sourceMsgId, int serviceId, String workerId) {
        if (!isAdded()) {
            return;
        }
        requestQueueCount();
    }

    private final Observer<CustomNotification> notificationObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification customNotification) {
            CommandAttachment attachment = (CommandAttachment) customNotification.getAttachment();
            if (attachment == null)
                return;
            // Command 82 carries a `QueueCountNotification`, and its count goes straight into
            // `onTotalChanged`. Command 3 only reloads an open queue dialog. Other commands are
            // ignored.
            if (attachment.getCmdId() == 82) {
                QueueCountNotification notification = (QueueCountNotification) attachment;
                int queueNum = notification.getCount();
                onTotalChanged(queueNum);
                refreshQueueList();
            } else if (attachment.getCmdId() == 3) {
                refreshQueueList();
            }
        }
    };

    private final Observer<StatusCode> statusObserver = code -> {
        onStatusChanged(code);
    };

    /**
     * Any status change redraws the title, recomputes `networkBroken` and the banner, and reloads
     * an open queue dialog.
     */
    private void onStatusChanged(StatusCode code) {
        updateTitle();
        updateConnectStatus();
        refreshQueueList();
    }

    /**
     * Runs 5 seconds after an `UNLOGIN` status. If the client is still logged out, the network is
     * treated as broken, so the banner shows the network-unavailable text.
     */
    private void onReconnectCheck() {
        if (!isAdded()) {
            return;
        }
        if (NIMClient.getStatus() == StatusCode.UNLOGIN) {
            networkBroken = true;
            updateEmptyView();
        }
    }

    private void onQueueCountLoaded(int code, Integer count) {
        // Only a 200 code with a non-null count updates the banner. Failed polls, or a reply that
        // arrives after the fragment was detached, are dropped.
        if (!isAdded() || code != 200 || count == null) {
            return;
        }
        onTotalChanged(count);
    }

    private QueueSessionDialogFragment findQueueSessionList() {
        // The tag must match the one used in `onQueueEntryClicked`. Any fragment under that tag
        // that is not a `QueueSessionDialogFragment` is treated as absent.
        Fragment fragment = getChildFragmentManager().findFragmentByTag("queue_session_list");
        return fragment instanceof QueueSessionDialogFragment ? (QueueSessionDialogFragment) fragment : null;
    }

    private void refreshQueueList() {
        QueueSessionDialogFragment fragment = findQueueSessionList();
        if (fragment != null) {
            fragment.loadQueue();
        }
    }

    private void onQueueEntryClicked(View view) {
        // Three guards apply: no dialog unless the queue is available, never a second dialog, and
        // no `show` once state is saved, since the fragment transaction would then throw.
        if (!isQueueAvailable() || findQueueSessionList() != null || getChildFragmentManager().isStateSaved()) {
            return;
        }
        QueueSessionDialogFragment dialog = new QueueSessionDialogFragment();
        dialog.show(getChildFragmentManager(), "queue_session_list");
    }

    private void registerObservers(boolean register) {
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(notificationObserver, register);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, register);
    }

    /**
     * `queueLayout` is injected from the layout, so this is a no-op until the view exists.
     */
    private void updateEmptyView() {
        if (queueLayout == null) {
            return;
        }
        queueLayout.setClickable(isQueueAvailable());
        queueLayout.setFocusable(isQueueAvailable());
        // The network-broken state wins over the count. For example, with `queueCount` 5 but
        // `networkBroken` true, the banner shows the icon and the network text and cannot be
        // clicked. With `networkBroken` false and `SYNC_DONE`, it shows the count hint without the
        // icon. Otherwise it is hidden.
        if (networkBroken) {
            queueLayout.setVisibility(View.VISIBLE);
            emptyIcon.setVisibility(View.VISIBLE);
            emptyText.setText("当前网络不可用，请检查你的网络");
        } else if (queueCount > 0 && NIMClient.getStatus() == StatusCode.SYNC_DONE) {
            queueLayout.setVisibility(View.VISIBLE);
            emptyIcon.setVisibility(View.GONE);
            emptyText.setText(getString(R.string.staff_queue_hint, queueCount));
        } else {
            queueLayout.setVisibility(View.GONE);
        }
    }

    private void updateConnectStatus() {
        if (queueLayout == null) {
            return;
        }
        // Every branch except `NET_BROKEN` clears `networkBroken`. Only `SYNC_DONE` enables the
        // status text and polls the count, and `UNLOGIN` defers its verdict to `onReconnectCheck`.
        StatusCode status = NIMClient.getStatus();
        switch (status) {
            case CONNECTING:
            case LOGINING:
            case LOGINED:
                networkBroken = false;
                break;
            case SYNC_DONE:
                networkBroken = false;
                statusText.setEnabled(true);
                requestQueueCount();
                break;
            case UNLOGIN:
                networkBroken = false;
                // re-check after a delay whether the client is still logged out
                handler.postDelayed(this::onReconnectCheck, 5000);
                break;
            case NET_BROKEN:
                networkBroken = true;
                break;
            default:
                break;
        }
        updateEmptyView();
    }

    private void requestQueueCount() {
        if (queueLayout == null) {
            return;
        }
        // Polling before sync is done is skipped. `updateConnectStatus` polls again once the
        // status reaches `SYNC_DONE`.
        if (NIMClient.getStatus() == StatusCode.SYNC_DONE) {
            ChatApi.pollQueue((code, count) -> onQueueCountLoaded(code, count));
        }
    }

    private void updateTitle() {
        if (!isCurrent()) {
            return;
        }

        StatusCode status = NIMClient.getStatus();
        // The three in-progress states show the spinner and the connecting title, and every other
        // status shows the normal tab title. This runs only while the page is current, so
        // `onCurrent` calls it again when the page returns.
        if (status == StatusCode.CONNECTING || status == StatusCode.LOGINING || status == StatusCode.LOGINED) {
            progressBar.setVisibility(View.VISIBLE);
            setTitle(R.string.connect_status_connecting);
        } else {
            progressBar.setVisibility(View.GONE);
            setTitle(R.string.staff_tab_online);
        }
        statusText.setEnabled(status == StatusCode.SYNC_DONE);
    }
}
