/*
 * Drives the agent status selector: a label showing the current status, and a popup menu inflated
 * into the given FrameLayout to switch between online (1), suspend (2) and rest (3), each of the
 * last two optionally with configured sub-options. Construction registers a status observer and a
 * label click handler. Choosing an entry calls switchOnlineStatus, which shows a blocking loading
 * dialog, arms a 12-second timeout and sends the request through SessionManager2. A later status
 * event runs refreshStatusText, which closes the dialog and redraws the label. The idle flag, the
 * handler and loadingDialog are shared by showLoading, hideLoading and the timeout task. release
 * must be called when the owner is destroyed so the observer is removed.
 */
package com.qiyukf.desk.ui.main.staff.fragment;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.sdk.Observer;
import com.qiyukf.desk.nimlib.sdk.RequestCallbackWrapper;
import com.qiyukf.desk.protocol.notification.StatusNotification;

import app.ui.dialog.LoadingDialog;

import com.qiyukf.logmodule.Logger;

import app.session.SessionManager2;

import util2.ScreenUtil;
import util2.ToastUtil;

import java.lang.ref.WeakReference;

/**
 * 根据接口的返回状态判断是在线还是忙碌状态，选择不同的显示图标和文本，是座席进行状态切换的菜单
 */
public class StateSwitchMenuHelper {
    /**
     * Holds the helper only through a weak reference, so a pending switch request does not keep
     * the helper and its views reachable. Failures and exceptions both log and show the same
     * toast. onResult is left empty: the loading dialog is closed by refreshStatusText, onFailed or
     * the timeout task, not here.
     */
    private static class StateSwitchCallback extends RequestCallbackWrapper {

        WeakReference<StateSwitchMenuHelper> helper;

        public StateSwitchCallback(StateSwitchMenuHelper helper) {
            this.helper = new WeakReference<>(helper);
        }

        @Override
        public void onException(Throwable e) {
            super.onException(e);
            Logger.log("StateSwitchMenuHelper", "onFailed change state" + e);
            ToastUtil.showShortRes(R.string.change_state_fail);
        }

        @Override
        public void onFailed(int code) {
            super.onFailed(code);
            Logger.log("StateSwitchMenuHelper", "onFailed change state" + code);
            ToastUtil.showShortRes(R.string.change_state_fail);
            StateSwitchMenuHelper h = helper.get();
            if (h != null) {
                h.hideLoading();
            }
        }

        @Override
        public void onResult(int code, Object result, Throwable e) {
        }
    }

    /**
     * One callback instance is reused for every switch request and by the timeout task. release
     * sets it to null.
     */
    private StateSwitchCallback callback;

    private TextView statusText;
    private FrameLayout container;

    /**
     * menuView is non-null from showMenu until the delayed removal in hideMenu. The label click
     * uses it to choose between showing and hiding the menu.
     */
    private View menuView;
    private LinearLayout statusExtContainer;
    private LinearLayout suspendExtContainer;

    private ImageView statusExtArrow;
    private ImageView suspendArrow;

    /**
     * menuShowing turns false as soon as dismissal starts, while menuView stays set for the 200 ms
     * until removal. A second hideMenu during that window therefore returns early.
     */
    private boolean menuShowing;
    /**
     * This is a snapshot taken by updateStatus and may be null; hasStatusExt and hasSuspendExt
     * check for that before any option list is read.
     */
    private StatusNotification statusNotification;
    /**
     * These views are shown together with the menu, and tapping them closes it. hideMenu sets them
     * to GONE.
     */
    private View[] linkedViews;

    private LoadingDialog loadingDialog;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the helper, so the
     * timeout task runs on that thread.
     */
    private Handler handler = new Handler();

    /**
     * Runs 12 s after showLoading. If no hideLoading has happened by then (idle still false), it
     * reports code 500 through callback.onFailed, which shows the failure toast and closes the
     * dialog.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            if (!idle) {
                Logger.log("StateSwitchMenuHelper", "change state fail time out");
                callback.onFailed(500);
                hideLoading();
            }
        }
    };

    /**
     * idle is false between showLoading and hideLoading, which is the window while a switch
     * request is pending.
     */
    private volatile boolean idle = true;

    /**
     * A top-level item either expands or collapses its sub-option list, when that state has
     * configured options, or else switches directly with index 0. Sub-option rows get their own
     * listeners in showMenu.
     */
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.item_menu_online:
                    switchOnlineStatus(1, 0);
                    break;
                case R.id.item_menu_suspend:
                    // When sub-options exist, tapping only toggles the list's visibility and the
                    // arrow icon; no request is sent until an individual sub-option row is tapped.
                    if (hasSuspendExt()) {
                        if (suspendExtContainer == null)
                            break;
                        if (suspendExtContainer.getVisibility() == View.VISIBLE) {
                            suspendExtContainer.setVisibility(View.GONE);
                            if (suspendArrow == null)
                                break;
                            suspendArrow.setImageResource(R.drawable.ic_menu_arrow_down);
                        } else {
                            suspendExtContainer.setVisibility(View.VISIBLE);
                            if (suspendArrow == null)
                                break;
                            suspendArrow.setImageResource(R.drawable.ic_menu_arrow_up);
                        }
                    } else {
                        switchOnlineStatus(2, 0);
                    }
                    break;
                case R.id.item_menu_status_ext:
                    if (hasStatusExt()) {
                        if (statusExtContainer == null)
                            break;
                        if (statusExtContainer.getVisibility() == View.VISIBLE) {
                            statusExtContainer.setVisibility(View.GONE);
                            if (statusExtArrow == null)
                                break;
                            statusExtArrow.setImageResource(R.drawable.ic_menu_arrow_down);
                        } else {
                            statusExtContainer.setVisibility(View.VISIBLE);
                            if (statusExtArrow == null)
                                break;
                            statusExtArrow.setImageResource(R.drawable.ic_menu_arrow_up);
                        }
                    } else {
                        switchOnlineStatus(3, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Every status event refreshes the label and closes the loading dialog, whatever value it
     * carries.
     */
    private Observer<Integer> statusObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer status) {
            refreshStatusText();
        }
    };

    /**
     * viewsToHide may be empty. register runs at once, so the label shows the current status
     * before any event arrives.
     */
    public StateSwitchMenuHelper(TextView statusText, FrameLayout container, View... viewsToHide) {
        this.statusText = statusText;
        this.container = container;
        this.linkedViews = viewsToHide;
        this.callback = new StateSwitchCallback(this);
        register();
    }

    /**
     * If the status and index already match, the menu just closes, with no dialog and no request.
     * For example, when the session is already at status 3, index 2, tapping that same rest option
     * only hides the menu.
     */
    private void switchOnlineStatus(int status, int index) {
        if (SessionManager2.getInstance().getStatus() == status && SessionManager2.getInstance().getStatusIndex() == index) {
            hideMenu();
            return;
        }

        // The dialog, and with it the timeout, are set up before the request is sent, so a fast
        // callback always finds them in place.
        showLoading("正在切换状态，请稍后");

        hideMenu();

        Logger.log("StateSwitchMenuHelper", "switchOnlineStatus status:" + status + "index:" + index);

        SessionManager2.getInstance().switchStatus(status, index, callback);
    }

    /**
     * Status 3 shows "小休-" plus the name of the rest option whose index matches, or the plain rest
     * string when none matches. Status 1 shows online. Any other value is treated as suspend in
     * the same way. For example, status 2 with index 4 and an option {index 4, name "X"} gives
     * "挂起-X".
     */
    private void refreshStatusText() {
        // Closes the dialog first, since a status event means the pending switch has settled.
        // updateStatus then reloads the config so the option names are current.
        hideLoading();
        updateStatus();

        int status = SessionManager2.getInstance().getStatus();
        int index = SessionManager2.getInstance().getStatusIndex();
        switch (status) {
            case 3:
                if (hasStatusExt()) {
                    for (StatusNotification.StatusItem.StatusOption statusOption : statusNotification
                        .getStatusItem().getStatusExtSet()) {
                        if (index == statusOption.getIndex()) {
                            statusText.setText("小休-" + statusOption.getName());
                            return;
                        }
                    }
                }
                statusText.setText(R.string.staff_status_rest);
                break;
            case 1:
                statusText.setText(R.string.staff_status_online);
                break;
            default:
                if (hasSuspendExt()) {
                    for (StatusNotification.StatusItem.StatusOption statusOption : statusNotification
                        .getStatusItem().getSuspendExtSet()) {
                        if (index == statusOption.getIndex()) {
                            statusText.setText("挂起-" + statusOption.getName());
                            return;
                        }
                    }
                }
                statusText.setText(R.string.staff_status_suspend);
                break;
        }
    }

    /**
     * Can be called repeatedly: it clears the pending timeout and dismisses the dialog only if one
     * is showing. Dropping the dialog makes the next showLoading build a new one.
     */
    private void hideLoading() {
        idle = true;
        handler.removeCallbacks(timeoutTask);
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.cancel();
        }
        loadingDialog = null;
    }

    /**
     * Does nothing when no menu is attached or it is already closing. Otherwise it applies the
     * dismiss animation, hides the linked views immediately and removes menuView 200 ms later,
     * leaving time for the animation.
     */
    private void hideMenu() {
        if (menuView == null)
            return;

        if (!menuShowing)
            return;

        menuShowing = false;

        Animation animation = AnimationUtils.loadAnimation(container.getContext(), R.anim.status_menu_dismiss);

        menuView.setAnimation(animation);
        // The container is copied into a local so the delayed removal still has its parent after
        // release sets the container field to null.
        final FrameLayout parent = container;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                parent.removeView(menuView);
                menuView = null;
            }
        }, 200);

        if (linkedViews != null) {
            for (View view : linkedViews) {
                view.setVisibility(View.GONE);
            }
        }
    }

    /**
     * The label toggles on menuView rather than menuShowing, so a tap during the dismiss window
     * calls hideMenu, which then returns early.
     */
    private void register() {
        SessionManager2.getInstance().observeStatus(statusObserver, true);

        statusText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuView != null) {
                    hideMenu();
                } else {
                    showMenu();
                }
            }
        });

        refreshStatusText();
    }

    /**
     * True only when a status item exists, its statusExtSet is non-null and non-empty, and
     * getIsOpen equals the string "1". hasSuspendExt makes the same checks on suspendExtSet but
     * compares getSuspendOpen with the integer 1.
     */
    private boolean hasStatusExt() {
        if (statusNotification == null)
            return false;
        if (statusNotification.getStatusItem() == null)
            return false;
        if (statusNotification.getStatusItem().getStatusExtSet() == null)
            return false;
        if (statusNotification.getStatusItem().getStatusExtSet().size() == 0)
            return false;

        if (!"1".equals(statusNotification.getStatusItem().getIsOpen()))
            return false;

        return true;
    }

    private boolean hasSuspendExt() {
        if (statusNotification == null)
            return false;
        if (statusNotification.getStatusItem() == null)
            return false;
        if (statusNotification.getStatusItem().getSuspendExtSet() == null)
            return false;
        if (statusNotification.getStatusItem().getSuspendExtSet().size() == 0)
            return false;

        if (1 != statusNotification.getStatusItem().getSuspendOpen())
            return false;

        return true;
    }

    /**
     * Attached to every linked view, so tapping outside the menu closes it.
     */
    private void onDismissClick(View v) {
        if (menuView != null) {
            hideMenu();
        }
    }

    /**
     * Posts the timeout before the dialog is shown and reuses an existing dialog.
     * setCancelable(false) keeps the user from closing it, so only hideLoading removes it.
     */
    private void showLoading(String msg) {
        handler.postDelayed(timeoutTask, 12000);
        idle = false;
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(container.getContext());
        }

        loadingDialog.setMessage(msg);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
    }

    /**
     * 取消状态监听，组件销毁时调用
     */
    public void release() {
        // hideLoading also removes any pending timeout task from the handler.
        SessionManager2.getInstance().observeStatus(statusObserver, false);
        hideLoading();
        callback = null;
        container = null;
    }

    /**
     * 获取座席当前的状态配置信息
     */
    public void updateStatus() {
        statusNotification = SessionManager2.getInstance().getStatusNotification();
    }

    /**
     * 显示状态切换菜单
     */
    public void showMenu() {
        // The linked views are shown and given their dismiss listener even when the menu is
        // already showing; the menuShowing check only prevents a second inflation.
        updateStatus();
        for (final View view : linkedViews) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(v -> onDismissClick(v));
        }

        int status = SessionManager2.getInstance().getStatus();
        int index = SessionManager2.getInstance().getStatusIndex();

        if (menuShowing)
            return;
        menuShowing = true;
        // Inflated without a parent; the layout params are supplied later by container.addView.
        menuView = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_status_menu, null);
        LinearLayout bg = menuView.findViewById(R.id.menu_bg);
        statusExtContainer = menuView.findViewById(R.id.status_ext_container);
        suspendExtContainer = menuView.findViewById(R.id.suspend_ext_container);

        RelativeLayout onlineRoot = menuView.findViewById(R.id.item_menu_online);
        RelativeLayout statusExtRoot = menuView.findViewById(R.id.item_menu_status_ext);
        RelativeLayout suspendRoot = menuView.findViewById(R.id.item_menu_suspend);

        ImageView onlineCheckBox = menuView.findViewById(R.id.online_checkbox);
        ImageView suspendCheckBox = menuView.findViewById(R.id.suspend_checkbox);
        ImageView statusExtCheckBox = menuView.findViewById(R.id.status_ext_checkbox);
        statusExtArrow = menuView.findViewById(R.id.status_ext_arrow);
        suspendArrow = menuView.findViewById(R.id.suspend_arrow);

        onlineRoot.setOnClickListener(menuClickListener);
        statusExtRoot.setOnClickListener(menuClickListener);
        suspendRoot.setOnClickListener(menuClickListener);
        bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMenu();
            }
        });

        // The online checkmark depends only on the status; online has no sub-options.
        if (status == 1) {
            onlineCheckBox.setVisibility(View.VISIBLE);
        } else {
            onlineCheckBox.setVisibility(View.GONE);
        }

        if (hasStatusExt()) {
            for (StatusNotification.StatusItem.StatusOption statusOption : statusNotification
                .getStatusItem().getStatusExtSet()) {
                View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_status_ext_item, null);
                RelativeLayout root = view.findViewById(R.id.item_status_ext);
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchOnlineStatus(3, statusOption.getIndex());
                    }
                });

                TextView textView = view.findViewById(R.id.tv_status_ext_item);
                textView.setText(statusOption.getName());

                ImageView checkBox = view.findViewById(R.id.checkbox_status_ext_item);

                // A rest sub-option is checked only when the status is 3 and its index matches the
                // current index.
                if ((index == statusOption.getIndex()) && (status == 3)) {
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    checkBox.setVisibility(View.GONE);
                }
                statusExtContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    ScreenUtil.dpToPx(47.0F)));
            }

            // The rest sub-list starts expanded, with the arrow pointing up, only when the current
            // status is rest.
            if (status == 3) {
                statusExtContainer.setVisibility(View.VISIBLE);
                statusExtArrow.setImageResource(R.drawable.ic_menu_arrow_up);
            } else {
                statusExtContainer.setVisibility(View.GONE);
                statusExtArrow.setImageResource(R.drawable.ic_menu_arrow_down);
            }
            statusExtArrow.setVisibility(View.VISIBLE);
            statusExtCheckBox.setVisibility(View.GONE);
        } else {
            statusExtArrow.setVisibility(View.GONE);
            // Without sub-options, the rest row is checked when the status is 3 and the index is 0
            // or negative.
            if ((status == 3) && (index <= 0)) {
                statusExtCheckBox.setVisibility(View.VISIBLE);
            } else {
                statusExtCheckBox.setVisibility(View.GONE);
            }
        }

        if (hasSuspendExt()) {

            for (StatusNotification.StatusItem.StatusOption statusOption : statusNotification
                .getStatusItem().getSuspendExtSet()) {
                View view = LayoutInflater.from(container.getContext()).inflate(R.layout.layout_suspend_ext_item,
                    null);
                RelativeLayout root = view.findViewById(R.id.item_suspend_ext);
                root.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switchOnlineStatus(2, statusOption.getIndex());
                    }
                });

                TextView textView = view.findViewById(R.id.tv_suspend_ext_item);
                textView.setText(statusOption.getName());

                ImageView checkBox = view.findViewById(R.id.checkbox_suspend_ext_item);

                if ((index == statusOption.getIndex()) && (status == 2)) {
                    checkBox.setVisibility(View.VISIBLE);
                } else {
                    checkBox.setVisibility(View.GONE);
                }
                suspendExtContainer.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    ScreenUtil.dpToPx(47.0F)));
            }

            if (status == 2) {
                suspendExtContainer.setVisibility(View.VISIBLE);
                suspendArrow.setImageResource(R.drawable.ic_menu_arrow_up);
            } else {
                suspendExtContainer.setVisibility(View.GONE);
                suspendArrow.setImageResource(R.drawable.ic_menu_arrow_down);
            }
            // Overrides the branch above: with index 0, the suspend sub-list starts collapsed even
            // while suspended. For example, status 2 with index 0 shows the arrow down and the
            // list GONE.
            if (index == 0) {
                suspendExtContainer.setVisibility(View.GONE);
                suspendArrow.setImageResource(R.drawable.ic_menu_arrow_down);
            }
            suspendArrow.setVisibility(View.VISIBLE);
            suspendCheckBox.setVisibility(View.GONE);
        } else {
            suspendArrow.setVisibility(View.GONE);
            if ((status == 2) && (index <= 0)) {
                suspendCheckBox.setVisibility(View.VISIBLE);
            } else {
                suspendCheckBox.setVisibility(View.GONE);
            }
        }

        // Added last, at full size, so the menu overlays everything in the container.
        container.addView(menuView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT));
    }
}
