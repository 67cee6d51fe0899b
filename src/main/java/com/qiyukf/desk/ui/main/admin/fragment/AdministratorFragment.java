/*
 * Admin home screen: a tab container with four tabs (home, session monitoring, staff monitoring,
 * history data) that can also hold one slide-up page in container_slide_up. While no page is up,
 * the activity's admin switch and unread badge are shown. slideUp swaps them for a back button,
 * shows a header and a mask, and calls setCurrent(false); slideDown reverses each of these steps.
 * The unread listener is registered in onActivityCreated and removed in onDestroy, and it updates
 * the badge only while isShowing is true.
 */
package com.qiyukf.desk.ui.main.admin.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.core.app.ComponentActivity;
import androidx.fragment.app.Fragment;

import com.qiyukf.desk.R;
import com.qiyukf.desk.application.AppPermissions;
import com.qiyukf.desk.application.AppSettings;
import com.qiyukf.desk.application.UnreadCountListener;
import com.qiyukf.desk.ui.main.admin.SlideUpFragment;
import com.qiyukf.desk.ui.pager.PagerTabLayout;
import com.qiyukf.desk.ui.pager.TabContainerFragment;
import com.qiyukf.desk.ui.pager.TabData;
import com.qiyukf.desk.util.UnreadCountFormatter;
import com.qiyukf.desk.widget.ViewPagerFixed;

public class AdministratorFragment extends TabContainerFragment implements SlideUpHost {

    private ViewGroup slideUpContainer;
    private View slideUpHeader;
    private View backButton;
    protected View adminSwitch;
    private TextView unreadBadge;

    /**
     * The back button and the admin switch never show together. Showing back hides the switch and
     * badge; hiding it restores the switch and recomputes the badge from the stored unread count.
     */
    private void showBackButton(boolean show) {
        backButton.setVisibility(show ? View.VISIBLE : View.GONE);
        if (show) {
            adminSwitch.setVisibility(View.GONE);
            unreadBadge.setVisibility(View.GONE);
        } else {
            showAdminSwitch();
        }
    }

    private void bindBackButton() {
        backButton = getActivity().findViewById(R.id.view_admin_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a synthetic back key-up to the activity, which routes it to the focused
                // view. An open SlideUpFragment has focused itself and answers by calling this
                // host's slideDown.
                ComponentActivity activity = getActivity();
                if (activity != null) {
                    activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                }
            }
        });
    }

    private void showAdminSwitch() {
        adminSwitch.setVisibility(View.VISIBLE);
        updateUnreadBadge(AppSettings.getInstance().getUnreadCount());
    }

    /**
     * A count of zero or less hides the badge; a count of 5 shows it with UnreadCountFormatter's
     * text for 5.
     */
    private void updateUnreadBadge(int unreadNum) {
        if (unreadNum > 0) {
            unreadBadge.setVisibility(View.VISIBLE);
            unreadBadge.setText(UnreadCountFormatter.format(unreadNum));
        } else {
            unreadBadge.setVisibility(View.GONE);
        }
    }

    @Override
    protected void findViews() {
        pager = (ViewPagerFixed) getView().findViewById(R.id.vp_body);
        tabs = (PagerTabLayout) getView().findViewById(R.id.tab_layout);
        slideUpContainer = (ViewGroup) getView().findViewById(R.id.container_slide_up);
        slideUpHeader = getView().findViewById(R.id.admin_slide_up_header);
    }

    @Override
    protected TabData[] getTabs() {
        TabData tab1 = new TabData(DashBoardFragment.class, "首页", R.drawable.shouye_icon_dl, 1);
        TabData tab2 = new TabData(SessionStateFragment.class, "会话监控", R.drawable.huihuajiance_icon_dl, 1);
        TabData tab3 = new TabData(StaffStateFragment.class, "客服监控", R.drawable.kefu_icon_dl, 1);
        TabData tab4 = new TabData(HisDataFragment.class, "历史数据", R.drawable.shuju_icon_dl, 1);
        // Only the staff and history tabs get this fragment as their slide-up host.
        tab3.setSlideUpHost(this);
        tab4.setSlideUpHost(this);
        return new TabData[] {tab1, tab2, tab3, tab4};
    }

    @Override
    protected boolean isShowing() {
        // Any state of container_slide_up other than GONE counts as a page covering the tabs.
        return isVisible() && slideUpContainer.getVisibility() == View.GONE;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        adminSwitch = getActivity().findViewById(R.id.switch_admin);
        unreadBadge = (TextView) getActivity().findViewById(R.id.unread_badge);

        // Paired with the unregister call in onDestroy; the listener refers to this fragment, so
        // the two calls must stay matched.
        AppSettings.getInstance().registerUnreadCountListener(mUnreadCountListener, true);

        // adminSwitch and unreadBadge must be assigned above before showAdminSwitch uses them.
        showAdminSwitch();
        bindBackButton();
        setCurrent(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_admin_administrator, container, false);
    }

    @Override
    public void onCurrent() {
        // Restores the switch and badge that onLeave hid, before the container handles the tab
        // change.
        showAdminSwitch();
        super.onCurrent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        AppSettings.getInstance().registerUnreadCountListener(mUnreadCountListener, false);
    }

    @Override
    public void onLeave() {
        super.onLeave();

        // Only the badge is hidden on leave; the switch keeps its current visibility.
        unreadBadge.setVisibility(View.GONE);
    }

    @Override
    public void slideDown() {
        Fragment fragment = getFragmentManager().findFragmentById(R.id.container_slide_up);
        // Returns early when no slide-up page is showing, so an extra back press changes nothing.
        if (!SlideUpHelper.isSlideUpShowing(fragment, slideUpContainer)) {
            return;
        }

        // Undoes slideUp step by step: container current again, switch instead of back button,
        // header hidden and animated out, mask cleared, then SlideUpHelper removes the page.
        setCurrent(true);
        showBackButton(false);
        slideUpHeader.setVisibility(View.GONE);
        slideUpContainer.setBackgroundColor(Color.TRANSPARENT);
        if (!AppPermissions.isAnimationDisabled()) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_header_down_out);
            slideUpHeader.startAnimation(animation);
        }

        SlideUpHelper.slideDown(getFragmentManager(), fragment, slideUpContainer);
    }

    @Override
    public void slideUp(SlideUpFragment fragment) {
        // The tabs behind the page are set not current while the page is up.
        setCurrent(false);
        showBackButton(true);
        slideUpHeader.setVisibility(View.VISIBLE);
        if (!AppPermissions.isAnimationDisabled()) {
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_header_up_in);
            slideUpHeader.startAnimation(animation);
        }
        slideUpContainer.setBackgroundResource(R.color.admin_slide_up_mask);
        // Passing this as the host lets the page's back handling reach slideDown here.
        SlideUpHelper.slideUp(getFragmentManager(), fragment, slideUpContainer, this);
    }

    private UnreadCountListener mUnreadCountListener = new UnreadCountListener() {

        @Override
        public void onUnreadCountChange(int count) {

            // Changes that arrive while the badge is hidden or covered are dropped;
            // showAdminSwitch reads the stored count when the switch appears again.
            if (isShowing()) {
                updateUnreadBadge(count);
            }
        }
    };
}
