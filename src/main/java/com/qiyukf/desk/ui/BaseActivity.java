/*
 * Base for the app's activities: it wraps any content view under an inflated title bar, tints the
 * status bar, injects views, and finishes when the messaging SDK reports a logout. All three
 * setContentView forms go through wrapWithTitleBar. When useTitleBar is true, that method stacks
 * the title bar layout (rootView) above the content in a vertical LinearLayout and wires back
 * clicks and title fitting. The title, back-visibility and action-button methods all act on
 * rootView and do nothing, or leave views unattached, while it is null. The logout observer is
 * registered in onCreate and removed in onDestroy, with a flag tracking whether it was added.
 */
package com.qiyukf.desk.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.qiyukf.common.util.inject.ViewInjector;
import app.notification.MessageNotifier;
import com.qiyukf.desk.R;
import com.qiyukf.desk.application.DeskApplication;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.Observer;
import com.qiyukf.desk.nimlib.sdk.auth.AuthServiceObserver;

import app.util2.PermissionHelper;
import app.color.ColorResolver;
import com.qiyukf.logmodule.Logger;
import app.session.AccountSession;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import util.ReflectUtil;
import util2.ScreenUtil;

public abstract class BaseActivity extends AppCompatActivity {

    private boolean destroyed = false;
    /**
     * True only while logoutObserver is registered, so onDestroy unregisters only what onCreate
     * actually registered.
     */
    private boolean logoutObserved = false;
    /**
     * Created in onCreate with the no-argument constructor, so it posts to the looper of the
     * thread running onCreate; it is null before then.
     */
    protected Handler handler;

    /**
     * The inflated title bar layout, assigned only by wrapWithTitleBar when useTitleBar is true;
     * otherwise null.
     */
    protected ViewGroup rootView;
    /**
     * Any logout event, whatever its code, goes to onLogout, which finishes the activity unless a
     * subclass overrides it.
     */
    private Observer<Integer> logoutObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer code) {
            onLogout();
        }
    };

    @TargetApi(17)
    private boolean superIsDestroyed() {
        // Framework isDestroyed, which exists from API level 17 on.
        return super.isDestroyed();
    }

    private void onBackClicked(View v) {
        performBack();
    }

    /**
     * 获取当前 Activity 返回按钮图标的资源 id。
     *
     * @return 返回按钮图标的资源 id
     */
    protected int getBackIconRes() {
        return R.drawable.nim_ic_message_actionbar_back;
    }

    /**
     * 获取当前 Activity 标题栏布局的资源 id。
     *
     * @return 标题栏布局的资源 id
     */
    protected int getContentLayoutId() {
        return R.layout.nim_messgae_activity_title_bar;
    }

    /**
     * 获取不使用标题栏时状态栏的颜色。
     *
     * @return 状态栏颜色
     */
    protected int getBackIconColor() {
        return Color.LTGRAY;
    }

    private void observeLogout(boolean register) {
        // Registering is skipped unless an account is logged in and the desk is initialized at
        // that moment; unregistering happens whenever registering did.
        if (register ? AccountSession.isLoggedIn() && DeskApplication.isDeskInitialized() : logoutObserved) {
            // The same observer instance is passed both times, so unregistering removes exactly
            // the one that was added.
            NIMClient.getService(AuthServiceObserver.class).observeLogout(logoutObserver, register);
            logoutObserved = register;
        }
    }

    private void setupStatusBar() {
        // A full-screen window has no visible status bar, so no tint is set up.
        if ((getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0) {
            return;
        }
        SystemBarTintManager statusBarUtil = new SystemBarTintManager(this);
        statusBarUtil.setStatusBarTintEnabled(true);
        // With a title bar, the status bar takes the bar's background drawable; without one, it
        // takes the color from getBackIconColor.
        if (useTitleBar()) {
            statusBarUtil.setTintResource(R.drawable.nim_shape_actionbar_bg);
        } else {
            statusBarUtil.setTintColor(getBackIconColor());
        }
    }

    /**
     * 获取当前页面是否带有 actionbar
     *
     * @return true, 带有 actionbar
     */
    protected boolean useTitleBar() {
        return true;
    }

    private void initTitleBar() {
        // Re-applies the current title so the freshly inflated title view shows it, because
        // setTitle only reaches the view once rootView is set.
        setTitle(getTitle());

        View bar = rootView.findViewById(R.id.actionbar);
        if (bar != null) {
            // A tap anywhere on the bar that no child handles goes back through performBack.
            bar.setOnClickListener(v -> onBackClicked(v));
            View title = bar.findViewById(R.id.action_bar_title);
            // After every layout of the bar, the title margins are recomputed from the visible
            // siblings.
            bar.addOnLayoutChangeListener((v, l, t, r, b, oldL, oldT, oldR, oldB) -> fitTitle((ViewGroup) v, title));
        }

        ImageView backBtn = rootView.findViewById(R.id.action_bar_back_icon);
        if (backBtn != null) {
            backBtn.setImageResource(getBackIconRes());
        }
    }

    /**
     * The centred title keeps clear of what stands on either side of it (返回, the chat's unread badge, the keys on
     * the right): its margins are the wider side's width, so that a long title ends in "…" and a short one stays
     * centred. Set after a layout, they take effect in the next one.
     */
    private static void fitTitle(ViewGroup bar, View title) {
        int side = 0;
        for (int i = 0; i < bar.getChildCount(); i++) {
            View child = bar.getChildAt(i);
            if (child != title && child.getVisibility() == View.VISIBLE) {
                // A child starting left of the middle counts by its right edge, otherwise by its
                // distance to the bar's right edge. For example, in a bar 1080 wide, an icon at
                // 0–150 gives 150 and a key at 900–1080 gives 180, so side becomes 180.
                side = Math.max(side, child.getLeft() < bar.getWidth() / 2 ? child.getRight() : bar.getWidth() - child.getLeft());
            }
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) title.getLayoutParams();
        // Margins change, and a layout is requested, only when they differ, so the layout-change
        // listener stops re-triggering once they settle.
        if (params.leftMargin != side || params.rightMargin != side) {
            params.leftMargin = params.rightMargin = side;
            // Posted so the request runs after the current layout pass rather than inside it.
            title.post(title::requestLayout);
        }
    }

    private View wrapWithTitleBar(View contentView) {
        if (useTitleBar()) {
            LinearLayout container = new LinearLayout(this);
            container.setOrientation(LinearLayout.VERTICAL);
            container.setFitsSystemWindows(true);
            // Inflated without a parent, so the layout's own root size is dropped and its height
            // comes from actionBarHeight below.
            rootView = (ViewGroup) LayoutInflater.from(this).inflate(getContentLayoutId(), null);
            container.addView(rootView, ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) getResources().getDimension(R.dimen.actionBarHeight));
            // The content fills the rest of the vertical container, and the container itself takes
            // the system-window insets.
            container.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Must follow the rootView assignment, because initTitleBar looks its views up in
            // rootView.
            initTitleBar();
            return container;
        } else {
            // Without a title bar the content itself takes the insets and rootView is left
            // unassigned.
            contentView.setFitsSystemWindows(true);
            return contentView;
        }
    }

    private void initViewInjection() {
        // Runs after the wrapped view is installed, so injected fields can resolve views in both
        // the title bar and the content.
        ViewInjector.inject(this);
    }

    /**
     * onStart 时调用的函数。
     */
    protected void onFirstStart() {

    }

    private void notifyStateNotSaved() {
        // Calls the fragment manager's noteStateNotSaved by name through ReflectUtil;
        // onBackPressed does this before the framework's back handling.
        ReflectUtil.invokeMethod(getSupportFragmentManager(), "noteStateNotSaved", null);
    }

    public boolean isDestroyedCompat() {
        return superIsDestroyed();
    }

    /**
     * 设置标题栏返回图标与返回文本的显示状态。
     */
    public void setBackAndTitleVisibility(boolean backText, boolean titleImage) {
        if (rootView == null) {
            return;
        }
        View actionBarContainer = rootView.findViewById(R.id.actionbar);
        if (actionBarContainer == null) {
            return;
        }
        // Back icon is shown only for (true, false), with its word 返回 (the back text) beside it;
        // back text alone for (true, true). (false, x) hides both.
        actionBarContainer.findViewById(R.id.action_bar_back_icon).setVisibility(backText && !titleImage ? View.VISIBLE : View.GONE);
        actionBarContainer.findViewById(R.id.action_bar_back_text).setVisibility(backText ? View.VISIBLE : View.GONE);
    }

    /**
     * 登出时调用。
     */
    protected void onLogout() {
        finish();
    }

    /**
     * 返回上一页。
     */
    protected void performBack() {

        onBackPressed();
    }

    /**
     * 替换当前显示的页面到一个新的页面。
     *
     * @param viewId   容器视图 id
     * @param newShown 新的页面
     * @return 当前新显示出来的页面。
     */
    protected BaseFragment showFragment(int viewId, BaseFragment newShown) {
        // If the container already holds a fragment of the same class, that instance is returned
        // and newShown is not used.
        Fragment previous = getSupportFragmentManager().findFragmentById(viewId);
        if (previous != null && previous.getClass() == newShown.getClass()) {
            return (BaseFragment) previous;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(viewId, newShown);
        // Exceptions from commit are swallowed, and newShown is returned either way.
        try {
            transaction.commit();
        } catch (Exception e) {
        }
        return newShown;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    public void onBackPressed() {
        notifyStateNotSaved();

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handler = new Handler();
        // Registers only if an account is logged in and the desk is initialized at this moment; an
        // activity created earlier never observes logout.
        observeLogout(true);
        Logger.info("UI", "onCreate:" + getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, and only if registration happened in onCreate.
        observeLogout(false);
        super.onDestroy();
        this.destroyed = true;
        Logger.info("UI", "onDestroy:" + getClass().getSimpleName());
    }

    @Override
    protected void onPause() {
        Logger.info("UI", "onPause:" + getClass().getSimpleName());
        super.onPause();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Done here, after the subclass's onCreate has set content and window flags, so the
        // full-screen check sees them.
        setupStatusBar();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Results also go to PermissionHelper so its pending permission requests receive the
        // outcome.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onRestart() {
        Logger.info("UI", "onRestart:" + getClass().getSimpleName());

        super.onRestart();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        Logger.info("UI", "onRestoreInstanceState:" + getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        Logger.info("UI", "onResume:" + getClass().getSimpleName());

        super.onResume();
        // Alert notifications are cleared on every resume, but only once the desk is initialized.
        if (DeskApplication.isDeskInitialized()) {
            MessageNotifier.cancelAlertNotification();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

        Logger.info("UI", "onSaveInstanceState:" + getClass().getSimpleName());
    }

    @Override
    protected void onStart() {
        Logger.info("UI", "onStart:" + getClass().getSimpleName());

        super.onStart();
        // Despite the name, onFirstStart runs on every onStart, including after onRestart.
        onFirstStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.info("UI", "onStop:" + getClass().getSimpleName());

    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflated without a parent, so the layout's root params are not applied; the view is then
        // wrapped like any other.
        View contentView = LayoutInflater.from(this).inflate(layoutResID, null);
        setContentView(contentView);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(wrapWithTitleBar(view));
        initViewInjection();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // params apply to the wrapper (the container when a title bar is used), not to the view
        // passed in.
        super.setContentView(wrapWithTitleBar(view), params);
        initViewInjection();
    }

    @Override
    public void setTitle(int titleId) {
        setTitle(getText(titleId));
    }

    @Override
    public void setTitle(CharSequence text) {
        super.setTitle(text);
        // Before the title bar exists, or without one, only the framework title changes.
        if (rootView != null) {
            TextView titleView = rootView.findViewById(R.id.action_bar_title);
            if (titleView != null) {
                titleView.setText(text);
            }
        }
    }

    /**
     * 设置是否显示标题栏
     *
     * @param visibility 是否显示
     */
    public void setContentVisible(boolean visibility) {
        if (rootView != null) {
            // Shows or hides only the title bar layout; the content below is untouched.
            rootView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 当前 Activity 是否 active。
     *
     * @return true, activity 可用, 否则 false
     */
    public boolean isActive() {
        // False while finishing as well as after destruction.
        if (isFinishing()) {
            return false;
        }

        return !isDestroyed();
    }

    /**
     * 通过动态替换 Fragment 加载子页面。
     *
     * @param viewId      容器视图 id
     * @param oldFragment 原 Fragment
     * @param newFragment 新 Fragment
     */
    protected void swapFragment(int viewId, Fragment oldFragment, Fragment newFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Unlike showFragment, the old fragment is hidden rather than replaced, so it stays added.
        // A newFragment that is already added is only shown again.
        if (oldFragment != null) {
            transaction.hide(oldFragment);
        }

        if (!newFragment.isAdded()) {
            transaction.add(viewId, newFragment);
        } else {
            transaction.show(newFragment);
        }

        try {
            transaction.commit();
        } catch (Exception e) {
        }
    }

    /**
     * 获取按压效果的按钮。
     *
     * @param iconResId 图标资源 id
     * @return 带有按压效果的按钮
     */
    protected View createIconButton(int iconResId) {
        ImageView button = new ImageView(this);
        button.setImageResource(iconResId);
        // 10 dp of side padding in pixels; there is no vertical padding because the button fills
        // the bar's height.
        int padding = ScreenUtil.dpToPx(10.0F);
        button.setPadding(padding, 0, padding, 0);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        button.setBackgroundResource(R.drawable.action_bar_item_background);
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The icon is attached before its word, so any word is placed after it in the right-hand
        // zone.
        addTitleBarAction(button);
        // A placeholder icon carries its word (values/strings_titlebar.xml, named after the icon)
        // beside it; a tap on the word is the key's.
        int word = getResources().getIdentifier("title_bar_word_" + getResources().getResourceEntryName(iconResId),
                "string", getPackageName());
        if (word != 0) {
            TextView wordButton = createTextButtonRes(word);
            // Left padding is removed so the word sits directly against the icon.
            wordButton.setPadding(0, 0, padding, 0);
            wordButton.setOnClickListener(v -> button.performClick());
        }

        return button;
    }

    /**
     * 获取带有按压效果的文本按钮。
     *
     * @param textResId 文本资源 id
     * @return 获取带有按压效果的文本按钮
     */
    public TextView createTextButtonRes(int textResId) {
        return createTextButton(getString(textResId));
    }

    /**
     * 获取带有按压效果的文本按钮。
     *
     * @param text 显示文本
     * @return 获取带有按压效果的文本按钮
     */
    public TextView createTextButton(String text) {
        TextView button = new TextView(this);

        button.setGravity(Gravity.CENTER);
        button.setText(text);
        button.setTextSize(13.0F);
        // A color state list, so the text color can follow the view's state, such as pressed.
        button.setTextColor(ColorResolver.getColorStateList(this, R.color.blue_0888ff));

        int padding = ScreenUtil.dpToPx(10.0F);
        button.setPadding(padding, 0, padding, 0);
        button.setBackgroundResource(R.drawable.action_bar_item_background);
        button.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Every text button is attached to the title bar at creation, and callers get it back
        // already added.
        addTitleBarAction(button);
        return button;
    }

    /**
     * 将自定义 View 添加到标题栏右侧区域。
     *
     * @param view 想要添加到 title bar 的 view
     * @return 添加到 title bar 的 view
     */
    public View addTitleBarAction(View view) {
        if (rootView != null) {
            // Requires action_bar_right_clickable_zone in the title layout; without rootView the
            // view is returned unattached.
            LinearLayout actionBarRight = rootView.findViewById(R.id.action_bar_right_clickable_zone);
            actionBarRight.addView(view);
        }
        return view;
    }
}
