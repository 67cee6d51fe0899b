package com.qiyukf.desk.ui.pager;

import android.content.Intent;
import android.os.Bundle;

import com.qiyukf.desk.ui.BaseFragment;

/**
 * Base fragment class to be included into tab adapter.
 */
public abstract class TabFragment extends BaseFragment {

    /**
     * Set only by a subclass through setLoaded. Until then BaseTabFragment does not pass the
     * current state to this fragment.
     */
    private boolean isLoaded = false;
    private boolean current;
    private TabData tabData;
    private boolean waitingForResult = false;

    public void attachTabData(TabData tabData) {
        this.tabData = tabData;
    }

    protected TabData getTabData() {
        return tabData;
    }

    /**
     * Check if the fragment is the current tab. The flag is changed by {@link #setCurrent(boolean)},
     * which then calls {@link #onCurrent()} or {@link #onLeave()}.
     *
     * @return If the fragment is currently showing
     * @see #isResumed()
     */
    public final boolean isCurrent() {
        return current;
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public boolean isWaitingForResult() {
        return waitingForResult;
    }

    /**
     * Called when the fragment got chosen from view pager.
     */
    protected void onCurrent() {
    }

    public void onCurrentScrolled() {
    }

    public void onCurrentTabDoubleTap() {
    }

    /**
     * Called when user clicked the tab title while the fragment is current.
     */
    public void onCurrentTabClicked() {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Ensures a fragment destroyed while current still gets onLeave.
        setCurrent(false);
    }

    protected void onLeave() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The result-pending flag therefore lasts from startActivityForResult until the next
        // resume.
        waitingForResult = false;
    }

    /**
     * Acts only on a change, so onCurrent and onLeave never run twice in a row. The flag is
     * updated first, so isCurrent() already shows the new state inside the callbacks.
     */
    public final void setCurrent(boolean current) {
        if (current == this.current) {
            return;
        }
        this.current = current;
        if (this.current) {
            onCurrent();
        } else {
            onLeave();
        }
    }

    protected void setLoaded() {
        isLoaded = true;
    }

    public void setTabBadgeCount(int count) {
        if (tabData != null) {
            tabData.setBadgeCount(count);
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        waitingForResult = true;
        super.startActivityForResult(intent, requestCode);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        waitingForResult = true;
        super.startActivityForResult(intent, requestCode, options);
    }
}
