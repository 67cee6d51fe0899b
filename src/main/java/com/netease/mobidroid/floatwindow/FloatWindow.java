package com.netease.mobidroid.floatwindow;

import android.animation.TimeInterpolator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * One floating view over the app (the A/B test button). Built once through with(context)…build();
 * it shows while an activity of the app is in front, except the filtered ones, and is positioned
 * by fractions of the screen size.
 */
public class FloatWindow {

    private static Context sContext;
    private static FloatWindow sInstance;

    private final Builder mB;
    private final WindowManager mWindowManager;
    private boolean mShowing;
    private int mResumed;
    private Application.ActivityLifecycleCallbacks mCallbacks;

    private FloatWindow(Builder builder) {
        mB = builder;
        mWindowManager = (WindowManager) builder.context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static Builder with(Context context) {
        return new Builder(context != null ? context.getApplicationContext() : sContext);
    }

    public static FloatWindow get() {
        return sInstance;
    }

    public static void destroy() {
        if (sInstance != null) {
            sInstance.hide();
            if (sInstance.mCallbacks != null) {
                ((Application) sInstance.mB.context).unregisterActivityLifecycleCallbacks(sInstance.mCallbacks);
            }
            sInstance = null;
        }
    }

    @SuppressLint("RtlHardcoded")
    public void show() {
        if (mShowing || !PermissionUtil.hasPermission(mB.context)) {
            return;
        }
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams(mB.width, mB.height, type,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        lp.gravity = Gravity.LEFT | Gravity.TOP;
        android.util.DisplayMetrics dm = mB.context.getResources().getDisplayMetrics();
        lp.x = (int) (dm.widthPixels * mB.xRatio);
        lp.y = (int) (dm.heightPixels * mB.yRatio);
        mWindowManager.addView(mB.view, lp);
        mShowing = true;
    }

    public void hide() {
        if (mShowing) {
            mWindowManager.removeView(mB.view);
            mShowing = false;
        }
    }

    private void watchActivities() {
        if (!(mB.context instanceof Application) || mB.desktopShow) {
            return;
        }
        ((Application) mB.context).registerActivityLifecycleCallbacks(mCallbacks = new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                if (sInstance != FloatWindow.this) {
                    return;
                }
                mResumed++;
                if (mB.filter.contains(activity.getClass()) != mB.showInFiltered) {
                    hide();
                } else {
                    show();
                }
            }

            @Override
            public void onActivityPaused(Activity activity) {
                if (mResumed > 0) {
                    mResumed--;
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (mResumed <= 0 && sInstance == FloatWindow.this) {
                    hide();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static class Builder {
        final Context context;
        View view;
        int width = WindowManager.LayoutParams.WRAP_CONTENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        float xRatio;
        float yRatio;
        boolean showInFiltered;
        final Set<Class<?>> filter = new HashSet<>();
        boolean desktopShow;
        PermissionListener permissionListener;

        Builder(Context context) {
            this.context = context;
        }

        public Builder setView(View view) {
            this.view = view;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        /** x as a fraction of the screen width; the first argument names the screen axis (0 width). */
        public Builder setX(int screenType, float ratio) {
            this.xRatio = ratio;
            return this;
        }

        /** y as a fraction of the screen height; the first argument names the screen axis (1 height). */
        public Builder setY(int screenType, float ratio) {
            this.yRatio = ratio;
            return this;
        }

        /** The button stays where it is placed. */
        public Builder setMoveType(int moveType, int slideLeftMargin, int slideRightMargin) {
            return this;
        }

        /** The button stays where it is placed. */
        public Builder setMoveStyle(long duration, TimeInterpolator interpolator) {
            return this;
        }

        /** Show only in (true) or never in (false) the given activities. */
        public Builder setFilter(boolean show, Class<?>... activities) {
            this.showInFiltered = show;
            this.filter.addAll(Arrays.asList(activities));
            return this;
        }

        public Builder showDebugLog(boolean show) {
            return this;
        }

        public Builder setDesktopShow(boolean show) {
            this.desktopShow = show;
            return this;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.permissionListener = listener;
            return this;
        }

        public void build() {
            AssertUtil.throwIfNull(view, new IllegalArgumentException("View has not been set!"));
            if (sInstance != null) {
                return;
            }
            sInstance = new FloatWindow(this);
            sInstance.watchActivities();
            if (permissionListener != null) {
                if (PermissionUtil.hasPermission(context)) {
                    permissionListener.onSuccess();
                } else {
                    permissionListener.onFail();
                }
            }
        }
    }
}
