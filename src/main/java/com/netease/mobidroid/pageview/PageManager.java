/*
 * Singleton gate that hands out PageDurationProxy instances only after init has registered the
 * activity observer and DAConfig has page logging on; otherwise callers get null. init needs a
 * context whose application context is an Application.
 */
package com.netease.mobidroid.pageview;

import android.app.Application;
import android.content.Context;

import com.netease.mobidroid.DAConfig;
import com.netease.mobidroid.pageview.pageinterface.IActivityProxy;
import com.netease.mobidroid.pageview.pageinterface.IFragmentProxy;

public class PageManager {

    private boolean mTrackPage;

    public static PageManager instance() {
        return SingletonHolder.getInstance();
    }

    public IActivityProxy getActivityProxy(Object object) {
        // Both conditions are checked on each call, so a config change affects only proxies
        // created afterwards.
        if (mTrackPage && DAConfig.getInstance().isPageLog()) {
            return new PageDurationProxy(object);
        }
        return null;
    }

    public IFragmentProxy getFragmentProxy(Object object) {
        if (mTrackPage && DAConfig.getInstance().isPageLog()) {
            return new PageDurationProxy(object);
        }
        return null;
    }

    public void init(Context context) {
        Application application = (Application) context.getApplicationContext();
        application.registerActivityLifecycleCallbacks(new ActivityLifecycleObserver());
        mTrackPage = true;
    }

    private static class SingletonHolder {

        private static PageManager INSTANCE;

        public static PageManager getInstance() {
            // Created on the first call.
            if (INSTANCE == null) {
                INSTANCE = new PageManager();
            }
            return INSTANCE;
        }
    }
}
