/*
 * Same forwarding as the platform base fragment, but for AndroidX fragments. It gets a proxy from
 * PageManager on attach, clears it on detach, and passes hidden, pause, resume and visible-hint
 * changes to it. Subclasses overriding these methods must call super, or duration tracking for
 * them stops.
 */
package com.netease.mobidroid.pageview;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.netease.mobidroid.pageview.pageinterface.IFragmentProxy;

public class HubbleBaseV4Fragment extends Fragment {

    private IFragmentProxy mFragmentProxy;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Null when tracking is off, so each forward checks for null.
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
            // Only stops if the fragment was considered visible, matching the start condition in
            // onResume.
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
            // Hint changes only start or stop the timer while the fragment is resumed.
            mFragmentProxy.setUserVisibleHint(isVisibleToUser, isResumed());
        }
    }
}
