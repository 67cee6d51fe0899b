/*
 * Adds polling to a main tab. While the tab is current, refresh runs once right away and then
 * every getRefreshInterval milliseconds, 3000 by default, until the tab is left.
 */
package com.qiyukf.desk.ui.main;

public abstract class RefreshableFragment extends MainTabFragment {

    //间隔3s
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            refresh();
            // Re-posting itself keeps the chain alive; removing the callback in scheduleRefresh is
            // the only way it stops.
            handler.postDelayed(this, getRefreshInterval());
        }
    };

    protected void scheduleRefresh(boolean enable) {
        if (enable) {
            // 防止重复添加
            handler.removeCallbacks(refreshTask);
            handler.post(refreshTask);
        } else {
            handler.removeCallbacks(refreshTask);
        }
    }

    @Override
    public void onCurrent() {
        super.onCurrent();

        scheduleRefresh(true);
    }

    @Override
    public void onLeave() {
        scheduleRefresh(false);

        super.onLeave();
    }

    protected long getRefreshInterval() {
        return 3 * 1000;
    }

    protected abstract void refresh();
}
