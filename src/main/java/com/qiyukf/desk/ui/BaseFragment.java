/*
 * Base for the app's fragments: it logs lifecycle steps, injects views once its view exists,
 * forwards permission results to PermissionHelper, and passes title and back-button requests to
 * its host activity. canContinue lets asynchronous code check that both this fragment and its
 * activity are still usable before touching the UI. setBackText takes effect only when the host is
 * a BaseActivity, where it changes the title bar's back icon and text.
 */
package com.qiyukf.desk.ui;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.qiyukf.common.util.inject.ViewInjector;
import app.util2.PermissionHelper;
import app.color.ColorResolver;
import com.qiyukf.logmodule.Logger;

public class BaseFragment extends Fragment {

    /**
     * Assigned in onViewCreated, so it is null until the first view is created and is replaced
     * each time a new view is.
     */
    protected Handler handler;

    {
        // Instance initializer that runs on every construction, including re-creation by the
        // framework after state restore, and logs the subclass name.
        Log.i("UI", "fragment constructor: " + getClass().getSimpleName());
    }

    /**
     * 判断 fragment 和 activity 的状态，是否能继续使用。
     *
     * @return true: 可用，false: 不可用
     */
    public boolean canContinue() {
        // A fragment being detached or removed counts as unusable even if its activity is still
        // alive.
        if (isDetached() || isRemoving()) {
            Logger.warn("canContinue return false：", "Fragment isDetached OR isRemoving.");
            return false;
        }
        // activity是否可用
        Activity rulerActivity = getActivity();
        // A null activity means the fragment is not attached.
        if (rulerActivity == null || rulerActivity.isFinishing()) {
            Logger.warn("canContinue return false", " activity is null Or isFinishing.");
            return false;
        }
        // Checked separately so the log records the SDK level; Activity.isDestroyed exists from
        // API 17.
        if (rulerActivity.isDestroyed()) {
            Logger.warn("canContinue return false, SDK_INT=" + Build.VERSION.SDK_INT, "activity is isDestroyed.");
            return false;
        }
        return true;
    }

    /**
     * 获取当前资源id对应的颜色值。
     *
     * @return 颜色值
     */
    public final int getColor(int colorResId) {
        // Final, so subclasses cannot change how colors resolve; it uses the fragment's current
        // context.
        return ColorResolver.getColor(getContext(), colorResId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Logger.info("UI", "fragment onActivityCreated: " + getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.info("UI", "fragment onDestroyView: " + getClass().getSimpleName());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Injection is bound to the given view, so annotated fields are looked up inside this
        // fragment's own view.
        ViewInjector.inject(this, view);

        handler = new Handler();
        Logger.info("UI", "fragment onViewCreated: " + getClass().getSimpleName());
    }

    /**
     * 设置 actionbar 的标题。
     *
     * @param titleId 标题 Id
     */
    public void setTitle(int titleId) {
        Activity activity = getActivity();
        if (activity != null) {
            // Goes through the activity, so on a BaseActivity the title bar text changes too;
            // nothing happens while detached.
            activity.setTitle(titleId);
        }
    }

    /**
     * 设置 actionbar 的标题。
     *
     * @param text 标题
     */
    public void setTitle(CharSequence text) {
        Activity activity = getActivity();
        if (activity != null) {
            activity.setTitle(text);
        }
    }

    /**
     * 设置当前页面的标题样式。
     */
    public void setBackText(boolean backText, boolean titleImage) {
        FragmentActivity activity = getActivity();
        // instanceof already rejects null, so only a hosting BaseActivity receives the call.
        if (activity != null && activity instanceof BaseActivity) {
            ((BaseActivity) activity).setBackAndTitleVisibility(backText, titleImage);
        }
    }
}
