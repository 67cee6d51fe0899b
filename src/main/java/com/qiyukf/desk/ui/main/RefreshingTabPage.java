/*
 * Refreshes a tab every getRefreshInterval milliseconds, 3000 unless a subclass overrides it, for
 * as long as the tab is current. onCurrent posts refreshTask at once, the task re-posts itself
 * after each refresh, and onLeave removes it.
 */
package com.qiyukf.desk.ui.main;

public abstract class RefreshingTabPage extends TabPage {
    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            RefreshingTabPage.this.refresh();
            RefreshingTabPage.this.handler.postDelayed(this, getRefreshInterval());
        }
    };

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

    /**
     * Removing before posting keeps a repeated onCurrent from starting a second refresh chain on
     * handler.
     */
    protected void scheduleRefresh(boolean enabled) {
        if (enabled) {
            this.handler.removeCallbacks(this.refreshTask);
            this.handler.post(this.refreshTask);
        } else {
            this.handler.removeCallbacks(this.refreshTask);
        }
    }

    protected long getRefreshInterval() {
        return 3000;
    }

    protected abstract void refresh();
}
