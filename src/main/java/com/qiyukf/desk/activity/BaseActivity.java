/*
 * Serves as the base for screens that need a shared title bar, a KitKat status bar tint, view
 * binding and logout handling. Any layout given to setContentView is wrapped in a vertical
 * LinearLayout below an inflated title bar, and only then does ViewBinder bind fields. Because of
 * this, the title, back area and right-menu helpers work only after setContentView has run. In
 * onCreate the activity creates mHandler, tints the status bar and registers logoutObserver, which
 * it unregisters in onDestroy. A logout event calls onKicked, which finishes the activity by
 * default.
 */
package com.qiyukf.desk.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qiyukf.desk.R;
import com.qiyukf.desk.nimlib.log.NimLog;
import com.qiyukf.desk.nimlib.sdk.NIMClient;
import com.qiyukf.desk.nimlib.sdk.Observer;
import com.qiyukf.desk.nimlib.sdk.auth.AuthServiceObserver;
import com.qiyukf.desk.utils.binding.ViewBinder;
import com.readystatesoftware.systembartint.SystemBarTintManager;

public abstract class BaseActivity extends AppCompatActivity {


    /**
     * Created in onCreate with the looper of the thread running onCreate; showSoftKeyboard posts
     * its delayed keyboard request here.
     */
    protected Handler mHandler;

    /**
     * Assigned by realContentView during setContentView and null before it, so every title-bar
     * method below throws if called earlier.
     */
    private ViewGroup mTitleBar;

    /**
     * Set at the end of onDestroy and read only by isDestroyedCompatible on releases before API
     * 17.
     */
    private boolean destroyed = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mHandler = new Handler();
        setSystemBarTransparent();
        // Registers the logoutObserver field, which field initialization has already set at
        // construction; the same instance is passed again to unregister in onDestroy.
        registerKickObserver(true);

        NimLog.i("UI", "onCreate:" + getClass().getSimpleName());
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy so a later logout event no longer calls onKicked on
        // this activity.
        registerKickObserver(false);
        super.onDestroy();

        destroyed = true;

        NimLog.i("UI", "onDestroy:" + getClass().getSimpleName());
    }

    @Override
    public void setContentView(int layoutResID) {
        // Inflates with a null parent so the view can be placed into the wrapper; as a result,
        // layout params declared on the XML root are not applied.
        View view = LayoutInflater.from(this).inflate(layoutResID, null);
        setContentView(view);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(realContentView(view));
        // Binding runs only after the wrapped hierarchy is set as content, so both the content and
        // the title bar already exist when ViewBinder.bind(this) runs.
        init();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(realContentView(view), params);
        init();
    }

    /**
     * Builds the vertical wrapper: the title bar takes its wrapped height and the content fills
     * the rest, while fitsSystemWindows lets the wrapper be padded clear of the system bars.
     */
    private View realContentView(View content) {
        LinearLayout realContent = new LinearLayout(this);
        realContent.setFitsSystemWindows(true);
        realContent.setOrientation(LinearLayout.VERTICAL);

        mTitleBar = (ViewGroup) LayoutInflater.from(this).inflate(titleBarLayout(), null);
        realContent.addView(mTitleBar, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        realContent.addView(content, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // Must follow the mTitleBar assignment above, because setupTitleBar and setTitle read
        // mTitleBar.
        setupTitleBar();

        return realContent;
    }

    private void init() {
        ViewBinder.bind(this);
    }

    /**
     * Subclasses may override this to use another title bar layout; title and back lookups are
     * skipped when their ids are absent, but the menu container id is required by
     * addIconOnTitleRight.
     */
    protected int titleBarLayout() {
        return R.layout.title_bar;
    }

    private void setupTitleBar() {
        // Copies the activity's current title, by default its label, into the custom title
        // TextView.
        setTitle(getTitle());

        View vBackArea = mTitleBar.findViewById(R.id.ll_title_bar_back_area);
        if (vBackArea != null) {
            vBackArea.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A click on the back area acts like the system back button.
                    onBackPressed();
                }
            });
        }
    }

    // KitKat 上给状态栏着色
    private void setSystemBarTransparent() {
        // Uses == so tinting applies only on API 19 and every other version is left as is.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
            SystemBarTintManager tintManager = new SystemBarTintManager(BaseActivity.this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintColor(getResources().getColor(R.color.ysf_black_333333));
        }
    }

    @Override
    public void setTitle(int resId) {
        TextView titleView = (TextView) mTitleBar.findViewById(R.id.tv_title_bar_title);
        if (titleView != null) {
            // Unlike the CharSequence overload, this one also forces the title view visible.
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(resId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView titleView = (TextView) mTitleBar.findViewById(R.id.tv_title_bar_title);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void showTitleBar(boolean show) {
        mTitleBar.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setBackText(boolean isText) {
        View vBackArea = mTitleBar.findViewById(R.id.ll_title_bar_back_area);
        if (vBackArea != null) {
            // true shows tv_title_bar_back and hides iv_title_bar_back; false does the reverse.
            vBackArea.findViewById(R.id.iv_title_bar_back).setVisibility(isText ? View.GONE : View.VISIBLE);
            vBackArea.findViewById(R.id.tv_title_bar_back).setVisibility(isText ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 添加标题右侧图标
     *
     * @param layoutId 需要添加的图标布局
     * @return 添加的图标
     */
    public View addIconOnTitleRight(int layoutId) {
        return addIconOnTitleRight(LayoutInflater.from(this).inflate(layoutId, null));
    }

    /**
     * 添加标题右侧图标
     *
     * @param view 需要添加的图标
     * @return 添加的图标
     */
    public View addIconOnTitleRight(View view) {
        // The menu container must exist in the title bar layout, otherwise container is null and
        // addView throws; each view is appended after those added earlier.
        LinearLayout container = (LinearLayout) mTitleBar.findViewById(R.id.ll_title_bar_menu_area);
        container.addView(view);
        return view;
    }

    /**
     * 添加文字按钮
     * 主要用于右侧菜单
     *
     * @param textId 文字
     * @return 按钮view
     */
    public TextView addTextIconOnTitleRight(int textId) {
        return addTextIconOnTitleRight(getString(textId));
    }

    /**
     * 添加文字按钮
     * 主要用于右侧菜单
     *
     * @param text 文字
     * @return 按钮view
     */
    public TextView addTextIconOnTitleRight(String text) {
        // Inflated without a parent and then attached through addIconOnTitleRight; the inner
        // TextView is returned rather than the inflated root.
        View view = LayoutInflater.from(this).inflate(R.layout.nim_action_bar_right_clickable_tv, null);
        TextView textView = (TextView) view.findViewById(R.id.tv_title_bar_right_clickable);
        textView.setText(text);
        addIconOnTitleRight(view);

        return textView;
    }


    /****************************************** show or hide KeyBoard  *******************************************/

    /**
     * show keyboard and focus on the editText
     *
     * @param editText editText get focus and show keyboard
     */
    public void showSoftKeyboard(final EditText editText) {
        // Makes the field focusable in both modes first, since requestFocus has no effect on a
        // view that cannot take focus.
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();

        // The show request is posted to run 200 ms after focus is requested.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) BaseActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
            }
        }, 200);
    }

    /**
     * hide keyboard
     */
    public void hideSoftKeyboard() {
        // Does nothing when no view has focus, because the window token is taken from the focused
        // view.
        if (getCurrentFocus() != null) {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS keeps the keyboard up if it was shown with SHOW_FORCED.
            inputManager.hideSoftInputFromWindow(
                    getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }


    /****************************************** Override method to patch  *******************************************/

    /**
     * 判断Activity是否已经Destroyed。
     *
     * @return true表示已经被Destroy了，false表示还没有
     */
    public boolean isDestroyedCompatible() {
        // On API 17 and later this defers to the platform isDestroyed; on earlier releases it also
        // returns true once finishing has begun, before onDestroy sets destroyed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return isDestroyedCompatible17();
        } else {
            return destroyed || super.isFinishing();
        }
    }

    /**
     * commitAllowingStateLoss accepts the replace even after state was saved, in which case the
     * change can be lost on restore; any exception from the commit is caught and dropped.
     */
    public void replaceFragment(int containerId, Fragment fragment) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(containerId, fragment);
        try {
            transaction.commitAllowingStateLoss();
        } catch (Exception ex) {
        }
    }

    /**
     * Kept in its own method so the API 17 call sits behind the TargetApi annotation and runs only
     * from the version check in isDestroyedCompatible.
     */
    @TargetApi(17)
    private boolean isDestroyedCompatible17() {
        return super.isDestroyed();
    }

    /****************************************** kicked by server  *******************************************/

    protected void onKicked() {
        // Default reaction to a logout event; subclasses can override it to do more than finish.
        finish();
    }

    private void registerKickObserver(boolean register) {
        // Passing true to observeLogout subscribes the observer and passing false unsubscribes the
        // same observer.
        NIMClient.getService(AuthServiceObserver.class).observeLogout(logoutObserver, register);
    }

    /**
     * Ignores the Integer reason and always calls onKicked.
     */
    private Observer<Integer> logoutObserver = new Observer<Integer>() {
        @Override
        public void onEvent(Integer reason) {
            onKicked();
        }
    };
}
