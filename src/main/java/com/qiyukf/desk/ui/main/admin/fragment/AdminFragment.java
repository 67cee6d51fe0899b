/*
 * Hosts the admin screen's four-tab pager and a slide-up container that lays detail pages over it.
 * The staff and history tabs get this fragment as their tab extra, so they can call slideUp and
 * slideDown on it. While a detail page is up, the activity's back button takes the place of the
 * admin switch and unread badge, and sliding down restores them. An unread-count listener is
 * registered in onActivityCreated and removed in onDestroy. It updates the badge only while the
 * pager itself is showing, and refreshAdminSwitch re-reads the count whenever the switch returns.
 */
package com.qiyukf.desk.ui.main.admin.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.qiyukf.desk.R;
import com.qiyukf.desk.ui.main.admin.AdminSlideUpFragment;
import com.qiyukf.desk.ui.pager.BaseTabFragment;
import com.qiyukf.desk.ui.pager.PagerTabLayout;
import com.qiyukf.desk.ui.pager.TabData;
import com.qiyukf.desk.widget.ViewPagerFixed;

import app.util2.ChatMessageHelper;

import app.session.AccountSession;
import app.session.SessionManager2;
import app.session.TabSelectListener;

public class AdminFragment extends BaseTabFragment implements SlideListener {
    /**
     * Activity-level view, looked up in onActivityCreated. It is hidden while a detail page is up
     * and shown again by refreshAdminSwitch.
     */
    protected View adminSwitch;
    private View backButton;
    private ViewGroup slideUpContainer;
    private View slideUpHeader;
    private TextView unreadBadge;
    /**
     * Counts that arrive while a detail page covers the pager, or while the fragment is hidden,
     * are dropped. The badge is corrected later because refreshAdminSwitch reads the current count
     * itself.
     */
    private TabSelectListener mUnreadCountListener = new TabSelectListener() {
        @Override
        public void onUnreadCountChanged(int counts) {
            if (AdminFragment.this.isShowing()) {
                AdminFragment.this.updateUnreadBadge(counts);
            }
        }
    };

    /**
     * True on slideUp: the back button appears and the switch and badge are hidden. False on
     * slideDown: the back button goes and refreshAdminSwitch brings back the switch with a fresh
     * count.
     */
    private void updateBackVisibility(boolean show) {
        this.backButton.setVisibility(show ? 0 : 8);
        if (show) {
            this.adminSwitch.setVisibility(View.GONE);
            this.unreadBadge.setVisibility(View.GONE);
        } else {
            refreshAdminSwitch();
        }
    }

    /**
     * The back button lives in the activity layout, not in this fragment's view. Clicking it sends
     * a synthetic key through the activity's own dispatch, so it follows the same path as the
     * hardware back key.
     */
    private void bindBackButton() {
        View findViewById = getActivity().findViewById(R.id.admin_back);
        this.backButton = findViewById;
        findViewById.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Activity activity = AdminFragment.this.getActivity();
                if (activity != null) {
                    // Hand a released BACK key to the activity
                    activity.dispatchKeyEvent(new KeyEvent(1, 4));
                }
            }
        });
    }

    private void refreshAdminSwitch() {
        this.adminSwitch.setVisibility(View.VISIBLE);
        // The count is read from SessionManager2 rather than kept locally, because the listener
        // skips updates while the pager is not showing.
        updateUnreadBadge(SessionManager2.getInstance().getUnreadCount());
    }

    private void updateUnreadBadge(int unreadCount) {
        // Zero or negative counts hide the badge. For example, 5 shows the formatted text and 0
        // hides it.
        if (unreadCount > 0) {
            this.unreadBadge.setVisibility(View.VISIBLE);
            this.unreadBadge.setText(ChatMessageHelper.formatBadgeCount(unreadCount));
            return;
        }
        this.unreadBadge.setVisibility(View.GONE);
    }

    @Override
    protected void findViews() {
        // Fills the inherited pager and tabs fields that BaseTabFragment works with, plus the
        // slide-up container and header used by slideUp and slideDown.
        this.pager = (ViewPagerFixed) getView().findViewById(R.id.admin_viewpager);
        this.tabs = (PagerTabLayout) getView().findViewById(R.id.admin_tabs);
        this.slideUpContainer = (ViewGroup) getView().findViewById(R.id.admin_slide_up_container);
        this.slideUpHeader = getView().findViewById(R.id.admin_slide_up_header);
    }

    @Override
    protected TabData[] getTabs() {
        // The array order fixes pager positions 0 to 3.
        TabData tab0 = new TabData(DashboardFragment.class, "首页", R.drawable.admin_page_main, 1);
        TabData tab1 = new TabData(SessionMonitorFragment.class, "会话监控", R.drawable.admin_page_history, 1);
        TabData tab2 = new TabData(StaffStateFragment.class, "客服监控", R.drawable.admin_page_staff, 1);
        TabData tab3 = new TabData(AdminStatsFragment.class, "历史数据", R.drawable.admin_page_today, 1);
        // Only these two tabs get this fragment as their extra. StaffStateFragment.openDetail
        // returns without opening anything when its extra is null.
        tab2.setExtra(this);
        tab3.setExtra(this);
        return new TabData[]{tab0, tab1, tab2, tab3};
    }

    @Override
    protected boolean isShowing() {
        // The result is false whenever the slide-up container is not GONE. The unread listener
        // relies on this to ignore counts while a detail page is up.
        return isVisible() && this.slideUpContainer.getVisibility() == 8;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.adminSwitch = getActivity().findViewById(R.id.admin_switch);
        this.unreadBadge = (TextView) getActivity().findViewById(R.id.admin_unread_badge);
        // Registered with true here and unregistered with false in onDestroy, using the same
        // listener instance.
        SessionManager2.getInstance().observeUnreadCount(this.mUnreadCountListener, true);
        refreshAdminSwitch();
        bindBackButton();
        setCurrent(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.qiyukf_desk_ui_activity_admin, container, false);
    }

    @Override
    public void onCurrent() {
        // Runs before super so the badge already shows the current count when this tab becomes
        // current again.
        refreshAdminSwitch();
        super.onCurrent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SessionManager2.getInstance().observeUnreadCount(this.mUnreadCountListener, false);
    }

    @Override
    public void onLeave() {
        super.onLeave();
        // Only the badge is hidden; the switch keeps its visibility until refreshAdminSwitch runs
        // again.
        this.unreadBadge.setVisibility(View.GONE);
    }

    @Override
    public void slideDown() {
        Fragment subFragment = getFragmentManager().findFragmentById(R.id.admin_slide_up_container);
        // A call made while the sub fragment is still animating is ignored, so repeated back
        // presses cannot detach it twice.
        if (FragmentAnimator.isAnimationIdle(subFragment, this.slideUpContainer)) {
            setCurrent(true);
            updateBackVisibility(false);
            this.slideUpHeader.setVisibility(View.GONE);
            // Clears the background colour that slideUp applied.
            this.slideUpContainer.setBackgroundColor(0);
            // The header animation plays only for accounts without full access, the same rule
            // slideUp uses.
            if (!AccountSession.hasFullAccess()) {
                this.slideUpHeader.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.qiyukf_desk_ui_translate_left_to_right_view));
            }
            FragmentAnimator.detachWithAnimation(getFragmentManager(), subFragment, this.slideUpContainer);
        }
    }

    @Override
    public void slideUp(AdminSlideUpFragment subFragment) {
        // The pager stops being current before the sub page is attached, and slideDown restores
        // it.
        setCurrent(false);
        updateBackVisibility(true);
        this.slideUpHeader.setVisibility(View.VISIBLE);
        if (!AccountSession.hasFullAccess()) {
            this.slideUpHeader.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.qiyukf_desk_ui_translate_right_to_left_view));
        }
        this.slideUpContainer.setBackgroundResource(R.color.qiyukf_desk_ui_color_timberwolf);
        FragmentAnimator.attachSubFragment(getFragmentManager(), subFragment, this.slideUpContainer, this);
    }
}
