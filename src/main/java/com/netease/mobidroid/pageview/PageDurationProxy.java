/*
 * Times how long an activity or fragment is shown and reports it to DATracker as a "page_duration"
 * event. Activity and fragment callbacks map onto startTimer and stopTimer, and mIsStarting allows
 * one open interval at a time. Before reporting the elapsed milliseconds, stopTimer merges in the
 * event id and attributes from the page's own IHubblePageInfo, if it has one.
 */
package com.netease.mobidroid.pageview;

import android.text.TextUtils;

import com.netease.mobidroid.DATracker;
import com.netease.mobidroid.pageview.pageinterface.IActivityProxy;
import com.netease.mobidroid.pageview.pageinterface.IFragmentProxy;
import com.netease.mobidroid.pageview.pageinterface.IHubblePageInfo;
import com.netease.mobidroid.utils.LogUtil;

import java.lang.ref.WeakReference;
import java.util.Map;

public class PageDurationProxy implements IFragmentProxy, IActivityProxy {

    private static final String TAG = "Da.PageTracker23";
    /**
     * A stop within 50 ms of the start is ignored and the timer keeps running, so the next stop
     * reports the full span.
     */
    private static final long MIN_INTERVAL = 50L;
    private static final String CATEGORY = "page_duration";

    private HubblePageInfo mPageInfo;
    private long mStartTime;
    private boolean mIsStarting;
    /**
     * Weak, so the proxy does not keep the page alive.
     */
    private WeakReference<IHubblePageInfo> mIHubblePageInfo;

    public PageDurationProxy(Object object) {
        init(object);
    }

    private void doStop(HubblePageInfo pageInfo) {
        if (pageInfo != null && !TextUtils.isEmpty(pageInfo.eventId)) {
            int costTime = -1;
            try {
                // Milliseconds since startTimer. For example, a start at 1000 and a stop at 4500
                // report 3500.
                costTime = (int) (System.currentTimeMillis() - mStartTime);
            } catch (Exception e) {
                e.printStackTrace();
            }
            DATracker.getInstance().trackEvent(pageInfo.eventId, costTime, CATEGORY, "", pageInfo.attributes);
            LogUtil.e(TAG, pageInfo.className + ": stopTimer ; eventId: " + pageInfo.eventId + "; costTime: " + costTime);
        }
    }

    private void init(Object object) {
        if (object != null) {
            if (object instanceof IHubblePageInfo) {
                mIHubblePageInfo = new WeakReference<>((IHubblePageInfo) object);
            }
            // A null object leaves mPageInfo null.
            mPageInfo = new HubblePageInfo(object.getClass().getCanonicalName());
        }
    }

    private void logE(String message) {
        if (mPageInfo == null) return;
        LogUtil.e(TAG, mPageInfo.className + ": " + message);
    }

    private void startTimer() {
        // A repeated start keeps the original start time, so a double resume does not shorten the
        // interval.
        if (mIsStarting) {
            logE("Already started");
            return;
        }
        mStartTime = System.currentTimeMillis();
        mIsStarting = true;
        LogUtil.e(TAG, mPageInfo.className + ": startTimer");
    }

    private void stopTimer() {
        if (System.currentTimeMillis() - mStartTime < MIN_INTERVAL) {
            logE("Too short to stop");
            return;
        }
        if (!mIsStarting) {
            logE("Already stopped");
            return;
        }
        // Page-supplied attributes overwrite same-named keys in mPageInfo, "$id" included. A
        // non-empty eventId replaces the current one. Both changes persist for later stops.
        if (mIHubblePageInfo != null && mIHubblePageInfo.get() != null && mIHubblePageInfo.get().getPageInfo() != null) {
            HubblePageInfo pageInfo = mIHubblePageInfo.get().getPageInfo();
            Map<String, String> attributes = pageInfo.attributes;
            if (attributes != null && !attributes.isEmpty()) {
                mPageInfo.attributes.putAll(pageInfo.attributes);
            }
            if (!TextUtils.isEmpty(pageInfo.eventId)) {
                mPageInfo.eventId = pageInfo.eventId;
            }
        }
        doStop(mPageInfo);
        mIsStarting = false;
    }

    @Override
    public void onActivityPause() {
        logE("onActivityPause");
        stopTimer();
    }

    @Override
    public void onActivityResume() {
        logE("onActivityResume");
        startTimer();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        logE("onHiddenChanged : " + hidden);
        // show
        if (!hidden) {
            startTimer();
        }
        // hide
        else {
            stopTimer();
        }
    }

    @Override
    public void onPause(boolean userVisibleHint) {
        logE("onPause");
        // A fragment resumed with hint false was never started, so no stop is attempted.
        if (userVisibleHint) {
            stopTimer();
        }
    }

    @Override
    public void onResume(boolean userVisibleHint) {
        logE("onResume");
        if (userVisibleHint) {
            startTimer();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser, boolean isResumed) {
        logE("setUserVisibleHint : isVisibleToUser : " + isVisibleToUser);
        if (isResumed) {
            if (isVisibleToUser) {
                startTimer();
            } else {
                stopTimer();
            }
        }
    }
}
