/*
 * Base fragment that applies the SDK locale in onCreate and keeps a destroyed flag, cleared in
 * onActivityCreated and set in onDestroy. Delayed or posted work goes through one static Handler,
 * and each task runs only if the fragment is still added when it fires. Permission results are
 * forwarded to PermissionHelper.
 */
package com.qiyukf.uikit.common.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.qiyukf.unicorn.UnicornSdk;
import com.qiyukf.unicorn.util.LocaleUtils;

import java.util.Locale;

import app.util2.PermissionHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class TFragment extends Fragment {

    /**
     * Shared by every instance and bound to the looper of the thread that first loads this class.
     */
    private static final Handler handler = new Handler();
    private final Logger mLogger = LoggerFactory.getLogger(TFragment.class);
    /**
     * Only stored and returned here. Nothing in this class reads it.
     */
    private int containerId;
    private boolean destroyed;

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

        // Same rule as the activity: language plus country, applied to the fragment's context only
        // when not already in effect.
        if (!TextUtils.isEmpty(lan) && !LocaleUtils.isLocaleApplied(getContext(), locale)) {
            Locale l = new Locale(lan, cry);
            LocaleUtils.applyLocale(getContext(), l);
        }
    }

    public int getContainerId() {
        return containerId;
    }

    public void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    protected final Handler getHandler() {
        return handler;
    }

    /**
     * @return 是否已销毁
     */
    protected final boolean isDestroyed() {
        return destroyed;
    }

    /**
     * 执行任务
     *
     * @param runnable 任务
     */

    protected final void postRunnable(Runnable runnable) {
        // Tasks are never removed from the shared handler. The isAdded check at run time is what
        // keeps them off a detached fragment.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    runnable.run();
                }
            }
        });
    }

    protected final void postDelayed(Runnable runnable, long delay) {
        // Same guard after delay milliseconds. isAdded is checked when the task runs, not when it
        // is posted.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isAdded()) {
                    runnable.run();
                }
            }
        }, delay);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mLogger.info("onActivityCreated={},  Bundle={}", this, savedInstanceState);
        // Cleared each time the host activity is created, so a re-attached fragment reads as not
        // destroyed until onDestroy.
        destroyed = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLogger.info("onCreate={}, Bundle={}", this, savedInstanceState);
        checkLanguage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLogger.info("onCreateView={}, container={}, Bundle={}", this, container, savedInstanceState);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mLogger.info("onStop={}", this);
        destroyed = true;
    }

    /**
     * 权限
     *
     * @param requestCode  权限请求吗
     * @param permissions  权限
     * @param grantResults 允许或拒绝
     */

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards all three arguments, whereas the activity passes no permissions array.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
