/*
 * Builds the online-service tab: a ViewPager with three child pages kept in step with a
 * SwitchTabView, plus a bar that shows either the queue count or a network warning. loadData finds
 * views in the host activity, creates the pages and wires the pager and tabs. It then registers
 * the queue-notification and online-status observers before applying the current connection status
 * once. Status changes flow through updateNetworkStatus, which polls the queue once syncing is
 * done, and onDestroy unregisters both observers. Of the three pages, only the session list is
 * told when it becomes current or leaves.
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

import com.qiyukf.common.util.inject.ViewInject;
import com.qiyukf.desk.R;
import app.session.AccountSession;
import app.chat.network.ChatApi;
import com.qiyukf.desk.protocol.CommandAttachment;
import com.qiyukf.desk.protocol.notification.QueueCountNotification;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.Observer;
import com.qiyukf.desk.nimlib.sdk.StatusCode;
import com.qiyukf.desk.nimlib.sdk.auth.AuthServiceObserver;
import com.qiyukf.desk.nimlib.sdk.msg.MsgServiceObserve;
import com.qiyukf.desk.nimlib.sdk.msg.model.CustomNotification;
import com.qiyukf.desk.ui.main.MainTabFragment;
import adapter.TabPagerAdapter;
import com.qiyukf.desk.ui.main.staff.fragment.StateSwitchMenuHelper;
import com.qiyukf.desk.widget.SwitchTabView;
import com.qiyukf.hubblesdk.Analytics;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面在线客服页面
 */
public class OnlineFragment extends MainTabFragment {

    @ViewInject(R.id.tab_title)
    private SwitchTabView tabView;

    @ViewInject(R.id.viewpager)
    private ViewPager viewPager;

    private TabPagerAdapter pagerAdapter;
    private List<Fragment> fragments = new ArrayList<>(2);
    private SessionListFragment sessionListFragment;
    private SessionRecordFragment sessionRecordFragment;
    private LeaveMessageRecordFragment leaveMessageFragment;
    private FrameLayout headerContainer;
    private StateSwitchMenuHelper headerHelper;

    private ProgressBar progressBar;
    private TextView syncTipText;
    /**
     * Index of the page last selected by swipe or by tab tap; only page 0 receives double taps.
     */
    private int currentTab = 0;
    @ViewInject(R.id.tv_empty)
    private TextView queueText;

    @ViewInject(R.id.iv_empty)
    private ImageView queueIcon;

    @ViewInject(R.id.rl_empty)
    private RelativeLayout queueLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_staff_online;
    }

    /**
     * Only attachments with command id 82 are read, as queue counts; a positive count shows the
     * bar with the count text and no icon, while zero or less hides the bar.
     */
    private Observer<CustomNotification> queueObserver = new Observer<CustomNotification>() {
        @Override
        public void onEvent(CustomNotification message) {
            CommandAttachment attachment = (CommandAttachment) message.getAttachment();
            if (attachment == null) {
                return;
            }

            if (attachment.getCmdId() == 82) {
                QueueCountNotification queueAttachment = (QueueCountNotification) attachment;
                if (queueAttachment.getCount() > 0) {
                    queueLayout.setVisibility(View.VISIBLE);
                    queueIcon.setVisibility(View.GONE);
                    queueText.setText(String.format("排队数：%s人", queueAttachment.getCount()));
                } else {
                    queueLayout.setVisibility(View.GONE);
                }

            }
        }
    };

    private Observer<StatusCode> statusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode status) {
            updateNetworkStatus();
        }
    };

    /**
     * 更新网络状态
     */
    private void updateNetworkStatus() {

        // Reads the current status rather than the event value, so the bar follows the latest
        // state.
        StatusCode status = NIMClient.getStatus();

        switch (status) {
            case UNLOGIN:
                //延迟5秒更新
                handler.postDelayed(() -> {
                    if (isAdded()) {
                        StatusCode currentStatus = NIMClient.getStatus();
                        if (currentStatus == StatusCode.UNLOGIN) {
                            queueLayout.setVisibility(View.VISIBLE);
                            queueIcon.setVisibility(View.VISIBLE);
                            queueText.setText("当前网络不可用，请检查你的网络");
                        }
                    }
                }, 5000);
                break;
            // NET_BROKEN shows the same warning at once, with the icon.
            case NET_BROKEN:
                queueLayout.setVisibility(View.VISIBLE);
                queueIcon.setVisibility(View.VISIBLE);
                queueText.setText("当前网络不可用，请检查你的网络");
                break;
            case CONNECTING:
            case LOGINING:
            case LOGINED:
                queueLayout.setVisibility(View.GONE);
                break;
            // Once syncing is done, the queue is polled so the bar shows the current count.
            case SYNC_DONE:
                syncTipText.setEnabled(true);
                queryQueueCount();
                break;
            default:
                break;
        }
    }

    private void queryQueueCount() {
        // Same display rules as the queue observer; a non-200 result or a null count leaves the
        // bar as it is.
        ChatApi.pollQueue((resultCode, count) -> {
            if (resultCode == 200) {
                if (count != null) {
                    if (count > 0) {
                        queueLayout.setVisibility(View.VISIBLE);
                        queueIcon.setVisibility(View.GONE);
                        queueText.setText(String.format("排队数：%s人", count));
                    } else {
                        queueLayout.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    private void updateTitle() {
        // The title and progress bar belong to the shared activity, so they are only touched while
        // this tab is current.
        if (!isCurrent()) {
            return;
        }

        StatusCode status = NIMClient.getStatus();
        // The three in-progress states show the spinner and the connecting title; any other status
        // shows the normal tab title.
        if (status == StatusCode.CONNECTING || status == StatusCode.LOGINING || status == StatusCode.LOGINED) {
            progressBar.setVisibility(View.VISIBLE);
            setTitle(R.string.connect_status_connecting);
        } else {
            progressBar.setVisibility(View.GONE);
            setTitle(R.string.staff_tab_online);
        }

        syncTipText.setEnabled(status == StatusCode.SYNC_DONE);
    }


    /**
     * Views come from the host activity rather than this fragment's layout; with no activity the
     * fields stay null.
     */
    private void findViews() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        progressBar = activity.findViewById(R.id.pb_connect);
        syncTipText = activity.findViewById(R.id.tv_tab_bottom);
        headerContainer = (FrameLayout) activity.findViewById(R.id.tab_fragment);
    }

    /**
     * Must run after findViews, since the header helper takes syncTipText and headerContainer.
     */
    private void initFragments() {
        View loadingView = getActivity().findViewById(R.id.iv_advance);

        headerHelper = new StateSwitchMenuHelper(syncTipText, headerContainer, loadingView);
        sessionListFragment = new SessionListFragment();
        sessionListFragment.setCallback(new SessionListFragment.SessionListCallback() {

            @Override
            public void onVisibilityChange(int visibility) {
                // Visibility changes are ignored while another main tab is current, since
                // syncTipText is shared.
                if (!isCurrent()) {
                    return;
                }

                syncTipText.setVisibility(visibility);

            }

            @Override
            public void onUnreadCountChange(int message) {

                setTabBadgeCount(message);
            }
        });

        sessionRecordFragment = new SessionRecordFragment();
        leaveMessageFragment = new LeaveMessageRecordFragment();
        fragments.add(sessionListFragment);
        fragments.add(sessionRecordFragment);
        fragments.add(leaveMessageFragment);

        // Pages are added in tab order: 0 session list, 1 session records, 2 leave-message
        // records.
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager(), fragments);
    }

    private void initViewPager() {
        viewPager.setAdapter(pagerAdapter);
        // A limit of 3 keeps all three pages alive, so switching tabs does not rebuild them.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabView.scrollIndicator(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes and tab taps both keep currentTab, the tab indicator and the session
                // list's current state in step.
                currentTab = position;
                tabView.setPosition(position);
                if (position == 0) {
                    sessionListFragment.onCurrent();
                } else {
                    sessionListFragment.onLeave();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // A tab tap also moves the pager and records an analytics event for positions 0 to 2.
        tabView.setOnTabSelectListener(position -> {
            currentTab = position;
            viewPager.setCurrentItem(position);
            if (position == 0) {
                sessionListFragment.onCurrent();
            } else {
                sessionListFragment.onLeave();
            }

            if (position == 0) {
                Analytics.trackEvent("aos_staff_online_top_tab", "staff_online_top_tab", "当前会话");
            } else if (position == 1) {
                Analytics.trackEvent("aos_staff_online_top_tab", "staff_online_top_tab", "会话记录");
            } else if (position == 2) {
                Analytics.trackEvent("aos_staff_online_top_tab", "staff_online_top_tab", "留言记录");
            }
        });
    }

    @Override
    protected void loadData() {
        findViews();
        initFragments();
        initViewPager();
        updateTitle();
        // Observers are registered before the first updateNetworkStatus, so the initial state is
        // applied and later changes follow.
        observeServices(true);
        updateNetworkStatus();
    }

    @Override
    public void onCurrent() {
        super.onCurrent();
        if (sessionListFragment != null) {
            sessionListFragment.onCurrent();
        }

        // adminSwitchView is shown only for admins, checked again each time this tab becomes
        // current.
        adminSwitchView.setVisibility(AccountSession.isAdmin() ? View.VISIBLE : View.GONE);
        syncTipText.setVisibility(View.VISIBLE);
        updateTitle();
        Analytics.trackEvent("aos_staff_under_tab", "staff_under_tab", "在线客服");
    }

    @Override
    public void onLeave() {
        super.onLeave();
        if (sessionListFragment != null) {
            sessionListFragment.onLeave();
        }

        // Hides the shared spinner and sync tip so other tabs start without them.
        progressBar.setVisibility(View.GONE);
        syncTipText.setVisibility(View.GONE);
    }

    @Override
    public void onCurrentTabDoubleTap() {
        // Double taps only reach the session list page.
        if (currentTab == 0)
            sessionListFragment.onCurrentTabDoubleTap();
    }

    @Override
    public void onDestroy() {
        if (headerHelper != null) {
            headerHelper.release();
        }

        // Unregisters the same observer instances that loadData registered.
        observeServices(false);
        super.onDestroy();
    }

    private void observeServices(boolean enable) {
        // The flag both registers (true) and unregisters (false), so one method serves loadData
        // and onDestroy.
        NIMClient.getService(MsgServiceObserve.class).observeCustomNotification(queueObserver, enable);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, enable);
    }
}
