/*
 * Base class for platform fragments. It gets a proxy from PageManager when attached and forwards
 * hidden, pause, resume and visible-hint changes to it, so their on-screen time can be tracked.
 * Subclasses that override these methods without calling super stop the forwarding.
 */
package com.netease.mobidroid.pageview;

import android.app.Fragment;
import android.content.Context;

import com.netease.mobidroid.pageview.pageinterface.IFragmentProxy;

public class HubbleBaseFragment extends Fragment {

    private IFragmentProxy mFragmentProxy;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Null when tracking is off, which is why every forward checks for null.
        mFragmentProxy = PageManager.instance().getFragmentProxy(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mFragmentProxy = null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (mFragmentProxy != null) {
            mFragmentProxy.onHiddenChanged(hidden);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mFragmentProxy != null) {
            // The visible hint lets the proxy ignore a fragment that is resumed but not shown,
            // such as an off-screen pager page.
            mFragmentProxy.onPause(getUserVisibleHint());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mFragmentProxy != null) {
            mFragmentProxy.onResume(getUserVisibleHint());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (mFragmentProxy != null) {
            // isResumed lets hint changes before resume be ignored. onResume covers that case
            // instead.
            mFragmentProxy.setUserVisibleHint(isVisibleToUser, isResumed());
        }
    }
}
