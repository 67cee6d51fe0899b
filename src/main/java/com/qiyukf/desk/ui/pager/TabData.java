/*
 * Describes one tab: the TabFragment class that the adapter reuses or instantiates, the title and
 * icon that the tab row shows, and a badge count. Badge changes and notifyUpdate calls go to at
 * most one listener each, which PagerTabLayout sets to itself when it builds the row.
 */
package com.qiyukf.desk.ui.pager;

import com.qiyukf.desk.ui.main.admin.fragment.SlideListener;

// 一个Tab的数据：对应的Fragment、标题、图标和角标数
public class TabData {

    public interface BadgeListener {
        void onBadgeChanged(TabData tabData);
    }

    public interface TabUpdateListener {
        void onTabUpdated(TabData tabData);
    }

    /**
     * Compared by exact class with the fragments already in the FragmentManager, and instantiated
     * through newInstance, which needs an accessible no-argument constructor.
     */
    private final Class<? extends TabFragment> fragmentClass;
    private String title;
    private final int iconRes;
    private int badgeCount;
    private final int flags;
    private int extraFlags;
    private SlideListener extra;
    /**
     * Single slots: setting a listener replaces the previous one.
     */
    private BadgeListener badgeListener;
    private TabUpdateListener tabUpdateListener;

    private Object tag;

    public TabData(Class<? extends TabFragment> fragmentClass, String title, int iconRes, int flags) {
        this.fragmentClass = fragmentClass;
        this.title = title;
        this.iconRes = iconRes;
        this.flags = flags;
    }

    public int getBadgeCount() {
        return badgeCount;
    }

    public Class<? extends TabFragment> getFragmentClass() {
        return fragmentClass;
    }

    public Object getTag() {
        return tag;
    }

    public int getIconRes() {
        return iconRes;
    }

    public SlideListener getExtra() {
        return extra;
    }

    public String getTitle() {
        return title;
    }

    public void setBadgeCount(int badgeCount) {
        // Only a real change notifies: 3 to 3 is silent, while 3 to 0 fires onBadgeChanged, which
        // hides the badge view.
        if (this.badgeCount != badgeCount) {
            this.badgeCount = badgeCount;
            if (badgeListener != null) {
                badgeListener.onBadgeChanged(this);
            }
        }
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setBadgeListener(BadgeListener badgeListener) {
        this.badgeListener = badgeListener;
    }

    public void setTabUpdateListener(TabUpdateListener tabUpdateListener) {
        this.tabUpdateListener = tabUpdateListener;
    }

    public void setExtra(SlideListener extra) {
        this.extra = extra;
    }

    public void notifyUpdate() {
        if (tabUpdateListener != null) {
            tabUpdateListener.onTabUpdated(this);
        }
    }

    /**
     * Same as the four-argument constructor plus extraFlags, which that constructor leaves at 0.
     */
    public TabData(Class<? extends TabFragment> fragmentClass, String title, int iconRes, int flags, int extraFlags) {
        this.fragmentClass = fragmentClass;
        this.title = title;
        this.iconRes = iconRes;
        this.flags = flags;
        this.extraFlags = extraFlags;
    }

}
