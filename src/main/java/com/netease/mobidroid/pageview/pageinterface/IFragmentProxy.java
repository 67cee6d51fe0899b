/*
 * Declares fragment callbacks for hidden changes, user-visible hints with prior state, resume and
 * pause.
 */
package com.netease.mobidroid.pageview.pageinterface;

public interface IFragmentProxy {
    void onHiddenChanged(boolean nowVisibleToUser);

    void setUserVisibleHint(boolean nowVisibleToUser, boolean beforeVisibleToUser);

    void onResume(boolean isVisibleToUser);

    void onPause(boolean isVisibleToUser);
}
