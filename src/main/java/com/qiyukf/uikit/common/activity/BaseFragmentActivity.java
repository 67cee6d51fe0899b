/*
 * Base activity for the SDK's screens. In onCreate it prepares saved state, screen orientation,
 * locale and SDK initialization. Every view passed to setContentView is wrapped in a vertical
 * layout with an inflated title bar on top. That bar is styled from the UI customization options
 * or a theme, and subclasses change it through the hasTitleBar, forceTitleCenter, showBackIcon and
 * configTitleBarUI hooks. The titleBar field is only filled inside setContentView, so the
 * title-bar helpers work only after content is set. Back presses reach the support fragment
 * manager by reflection first, and permission results go to a shared handler.
 */
package com.qiyukf.uikit.common.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.qiyukf.nimlib.NimSdkState;
import com.qiyukf.nimlib.util.ReflectionUtil;
import com.qiyukf.uikit.common.fragment.TFragment;
import com.qiyukf.uikit.common.ui.imageview.HeadImageView;
import com.qiyukf.unicorn.R;
import com.qiyukf.unicorn.UnicornSdk;
import com.qiyukf.unicorn.api.UICustomization;
import com.qiyukf.unicorn.api.Unicorn;
import com.qiyukf.unicorn.theme.ThemeManager;
import com.qiyukf.unicorn.util.LocaleUtils;
import com.qiyukf.unicorn.util.PermissionUtils;
import com.qiyukf.unicorn.ui.activity.LeaveMessageActivity;
import com.qiyukf.unicorn.ui.activity.LeaveMsgCustomFieldMenuActivity;

import java.util.Locale;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseFragmentActivity extends FragmentActivity {

    /**
     * Root of the inflated title bar. It is set in contentView only when hasTitleBar is true and
     * stays null otherwise.
     */
    protected ViewGroup titleBar;
    private Logger mLogger = LoggerFactory.getLogger("BaseFragmentActivity");
    /**
     * Set at the end of onDestroy. isDestroyedCompatible reads it only below API 17.
     */
    private boolean destroyed = false;
    private ImageView backIcon;

    /**
     * 配置国际化
     */
    private void checkLanguage() {
        Locale locale = UnicornSdk.getLocale();
        if (locale == null) {
            return;
        }
        String lan = locale.getLanguage();
        String cry = locale.getCountry();

        // Rebuilds the locale from language and country only, e.g. a configured en_US becomes new
        // Locale("en", "US"). Nothing is applied when the language is empty or LocaleUtils reports
        // the locale already applied.
        if (!TextUtils.isEmpty(lan) && !LocaleUtils.isLocaleApplied(this, locale)) {
            Locale l = new Locale(lan, cry);
            LocaleUtils.applyLocale(this, l);
        }
    }

    /**
     * 配置横竖屏
     */
    private void configOrientation() {
        UICustomization uiCustomization = getUICustomization();
        if (uiCustomization == null) {
            return;
        }

        // Leave-message screens are never forced into the customized orientation.
        if (this instanceof LeaveMessageActivity || this instanceof LeaveMsgCustomFieldMenuActivity) {
            return;
        }

        // 1 maps to landscape, 2 to sensor-driven rotation, and 0 or any other value to portrait.
        switch (uiCustomization.screenOrientation) {
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case 2:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
            case 0:
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
        }
    }

    /**
     * Never returns null. A fresh default instance is returned when the SDK isn't initialized or
     * has no options or customization, so changes made to that default are lost on the next call.
     */
    protected UICustomization getUICustomization() {
        if (!Unicorn.isInit()) {
            return new UICustomization();
        }
        if (UnicornSdk.getOptions() == null || UnicornSdk.getOptions().uiCustomization == null) {
            return new UICustomization();
        }
        return UnicornSdk.getOptions().uiCustomization;
    }

    protected boolean isDestroyedCompatible() {
        // From API 17 the platform flag decides. Older versions use the local destroyed flag or
        // isFinishing, so there an activity that is finishing but not yet destroyed also counts as
        // destroyed.
        if (Build.VERSION.SDK_INT >= 17) {
            return isDestroyedCompatible17();
        } else {
            return destroyed || super.isFinishing();
        }
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private boolean isDestroyedCompatible17() {
        return super.isDestroyed();
    }

    protected TextView addTextMenu(int stringId) {
        return addTextMenu(getString(stringId));
    }

    protected TextView addTextMenu(String title) {
        TextView titleText = (TextView) LayoutInflater.from(this).inflate(R.layout.ysf_action_bar_right_text_menu, null);
        // A dark title bar gets the light text selector so the menu text stands out against the
        // background.
        if (isDarkStyle()) {
            titleText.setTextColor(getResources().getColorStateList(R.color.ysf_title_bar_text_color_light_selector));
        } else {
            titleText.setTextColor(getResources().getColorStateList(R.color.ysf_title_bar_text_color_dark_selector));
        }
        titleText.setText(title);
        addViewMenu(titleText);
        return titleText;
    }

    private int titleBarLayout() {
        UICustomization uiCustomization = getUICustomization();
        // The centered layout is used when the customization asks for it or a subclass forces it.
        if ((uiCustomization != null && uiCustomization.titleCenter) || forceTitleCenter()) {
            return R.layout.ysf_title_bar_center;
        } else {
            return R.layout.ysf_title_bar;
        }
    }

    /**
     * Subclasses return false to get their content view without the wrapping layout and title bar.
     * setupTitleBar then does nothing.
     */
    protected boolean hasTitleBar() {
        return true;
    }

    protected boolean forceTitleCenter() {
        return false;
    }

    protected boolean showBackIcon() {
        return true;
    }

    protected void onTitleBarBackPressed() {
        onBackPressed();
    }

    private void setupTitleBar() {
        if (!hasTitleBar()) {
            return;
        }

        // Re-applies the activity title so the newly inflated title text view shows it, via the
        // overridden setTitle.
        setTitle(getTitle());

        View backButton = findViewById(R.id.ysf_title_bar_back_area);
        backIcon = findViewById(R.id.ysf_title_bar_back_view);
        // When the back icon is hidden, the back area gets no click listener at all.
        if (showBackIcon()) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onTitleBarBackPressed();
                }
            });
        } else {
            backIcon.setVisibility(View.GONE);
        }

        // Runs last because it needs titleBar and backIcon, which are found above.
        configTitleBarUI();
    }

    protected void configTitleBarUI() {
        UICustomization uiCustomization = getUICustomization();
        if (uiCustomization == null) {
            return;
        }
        // A background resource id above 0 wins over the color. A color of 0 keeps the layout's
        // default background.
        if (uiCustomization.titleBackgroundResId > 0) {
            titleBar.setBackgroundResource(uiCustomization.titleBackgroundResId);
        } else {
            if (uiCustomization.titleBackgroundColor != 0) {
                titleBar.setBackgroundColor(uiCustomization.titleBackgroundColor);
            }
        }
        if (showBackIcon() && backIcon != null && uiCustomization.titleBackBtnIconResId != 0) {
            backIcon.setImageResource(uiCustomization.titleBackBtnIconResId);
        }
        // Runs after the custom back icon is set, so dark style replaces any custom icon with the
        // white one.
        if (isDarkStyle()) {
            ImageView backIcon = findViewById(R.id.ysf_title_bar_back_view);
            TextView titleText = findViewById(R.id.ysf_title_bar_title);
            backIcon.setImageResource(R.drawable.ysf_title_bar_back_icon_white);
            titleText.setTextColor(Color.WHITE);
        }
    }

    private boolean isDarkStyle() {
        UICustomization uiCustomization = getUICustomization();
        return uiCustomization != null && uiCustomization.titleBarStyle == 1;
    }

    protected int getTitleBarHeight() {
        // Returns 0 when there is no title bar or it is not VISIBLE. Before the first layout pass,
        // getHeight also gives 0.
        if (titleBar != null && titleBar.getVisibility() == View.VISIBLE) {
            return titleBar.getHeight();
        } else {
            return 0;
        }
    }

    @Override
    public void onBackPressed() {
        // Must run before super.onBackPressed, which may pop fragments.
        invokeFragmentManagerNoteStateNotSaved();

        super.onBackPressed();
    }

    /**
     * FragmentManager的反射修复方案
     */

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void invokeFragmentManagerNoteStateNotSaved() {
        if (Build.VERSION.SDK_INT < 11) {
            return;
        }
        // Calls noteStateNotSaved by name through ReflectionUtil. The check above skips the call
        // below API 11.
        ReflectionUtil.invokeMethod(getSupportFragmentManager(), "noteStateNotSaved");
    }

    private View contentView(View view) {
        // The title bar sits above the content in a vertical LinearLayout, full width (-1) and
        // fixed at the ysf_title_bar_height dimension. The content takes -1 for both width and
        // height below it.
        if (hasTitleBar()) {
            LinearLayout contentLayout = new LinearLayout(this);
            contentLayout.setOrientation(LinearLayout.VERTICAL);

            // Inflated against the container for its layout params but not attached, because it is
            // added below with an explicit size.
            titleBar = (ViewGroup) LayoutInflater.from(this).inflate(titleBarLayout(), contentLayout, false);
            contentLayout.addView(titleBar, -1,
                    (int) getResources().getDimension(R.dimen.ysf_title_bar_height));
            contentLayout.addView(view, -1, -1);

            return contentLayout;
        } else {
            return view;
        }
    }

    protected View addViewMenu(int layoutId) {
        return addViewMenu(LayoutInflater.from(this).inflate(layoutId, null));
    }

    protected View addViewMenu(View view) {
        // The actions layout exists only inside the title bar. Without it, the view is returned
        // unattached.
        LinearLayout menusLayout = findViewById(R.id.ysf_title_bar_actions_layout);
        if (menusLayout != null) {
            menusLayout.addView(view);
        }
        return view;
    }

    /**
     * Fragment
     *
     * @param containerId 容器id
     * @param fragment    对应Fragment
     */

    protected void replaceFragment(int containerId, TFragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().a();
        transaction.p(containerId, fragment);
        // Exceptions thrown by h() are logged and not rethrown, so the caller never learns that
        // the replacement failed.
        try {
            transaction.h();
        } catch (Exception e) {
            mLogger.error("repleaseFragment is error", e);
        }
    }

    /**
     * 头像
     *
     * @param bitmap 需要设置的bitmap
     */

    public void setAvatar(Bitmap bitmap) {
        // A null bitmap leaves the title bar unchanged.
        if (bitmap == null) {
            return;
        }
        TextView title = findViewById(R.id.ysf_title_bar_title);
        // The avatar replaces the title text only when enabled. Its shape comes from the
        // customization.
        if (isShowTitleAvatar()) {
            HeadImageView headImageView = findViewById(R.id.ysf_iv_title_bar_avatar);
            if (headImageView == null) {
                return;
            }
            headImageView.setVisibility(View.VISIBLE);
            if (getUICustomization() != null) {
                headImageView.setShape(getUICustomization().avatarShape);
            }
            headImageView.setImageBitmap(bitmap);
            if (title != null) {
                title.setVisibility(View.GONE);
            }
        }
    }

    protected boolean isShowTitleAvatar() {
        // A theme takes priority, and avatar mode 1 shows the avatar. Without a theme, the
        // customization flag decides.
        if (ThemeManager.getInstance().hasTheme()) {
            return ThemeManager.getInstance().getTheme().getTitleAvatarMode() == 1;
        } else if (getUICustomization() != null) {
            return getUICustomization().isShowTitleAvatar;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so the class loaders are set before the saved state is
        // restored.
        intercept(this, savedInstanceState);
        super.onCreate(savedInstanceState);

        // Orientation and locale are set before subclasses inflate any content.
        configOrientation();

        checkLanguage();

        // Initializes the underlying SDK if it isn't ready yet, so these screens can start without
        // earlier initialization.
        if (!NimSdkState.isInitialized()) {
            Unicorn.initSdk();
        }

        mLogger.info("onCreate={}, savedInstanceState={}", this, savedInstanceState);
    }

    private void intercept(Context mContext, Bundle savedInstanceState) {
        // Nothing is patched without a context or saved state.
        if (mContext == null || savedInstanceState == null) return;
        int sdk_tmp = Build.VERSION.SDK_INT;
        if (sdk_tmp == 29 || sdk_tmp == 28) {
            // 在 API 28/29 上为保存的状态及其子 Bundle 设置类加载器
            savedInstanceState.setClassLoader(mContext.getClassLoader());
            // Each nested Bundle under the saved-state registry key also gets the class loader,
            // because setting it on the outer Bundle doesn't reach nested Bundles.
            Bundle bundle = savedInstanceState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
            if (bundle != null) {
                Set<String> keySet = bundle.keySet();
                for (String key : keySet) {
                    Object object = bundle.get(key);
                    if (object instanceof Bundle) {
                        ((Bundle) object).setClassLoader(mContext.getClassLoader());
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mLogger.info("onDestroy={}", this);
        // Set after super.onDestroy, so below API 17 isDestroyedCompatible reports true once
        // destruction has run, not before.
        destroyed = true;
    }

    @Override
    public void setTitle(int id) {
        setTitle(getString(id));
    }

    @Override
    public void setTitle(CharSequence title) {
        // Also copies the title into the title bar text view, if one has been inflated.
        super.setTitle(title);

        TextView titleText = findViewById(R.id.ysf_title_bar_title);
        if (titleText != null) {
            titleText.setText(title);
        }
    }

    @Override
    public void setContentView(int resId) {
        // Inflated without a parent, so the layout root's own params are dropped and contentView
        // sizes it instead.
        setContentView(LayoutInflater.from(this).inflate(resId, null));
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(contentView(view));
        setupTitleBar();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        // params applies to the wrapping layout, not to view itself.
        super.setContentView(contentView(view), params);
        setupTitleBar();
    }

    /**
     * 权限
     *
     * @param requestCode  权限请求码
     * @param permissions  权限
     * @param grantResults 允许或拒绝
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the request code and the grant results are forwarded.
        PermissionUtils.handlePermissionsResult(requestCode, grantResults);
    }
}
