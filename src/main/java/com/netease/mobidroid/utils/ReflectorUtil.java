package com.netease.mobidroid.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Finds, once, the list and pager classes whose children are indexed by position: RecyclerView
 * (its child-position method) and ViewPager (its page records), so that view paths can name the
 * item a view sits in.
 */
public class ReflectorUtil {

    private static final String RECYCLER_VIEW = "androidx.recyclerview.widget.RecyclerView";
    private static final String VIEW_PAGER = "androidx.viewpager.widget.ViewPager";
    private static final String FRAGMENT = "androidx.fragment.app.Fragment";

    public static boolean isV7RecyclerViewLoaded;
    public static boolean hasChildAdapterPosition;
    public static boolean isV7RecyclerViewCached;
    public static Class<?> sClassRecyclerView;
    public static Method methodItemPosition;

    public static boolean isV4ViewPagerCached;
    public static Field fieldmItems;
    public static Field fieldPosition;
    public static Field fieldObject;

    static {
        try {
            sClassRecyclerView = Class.forName(RECYCLER_VIEW);
            isV7RecyclerViewLoaded = true;
            try {
                methodItemPosition = sClassRecyclerView.getMethod("getChildAdapterPosition", android.view.View.class);
                hasChildAdapterPosition = true;
            } catch (NoSuchMethodException e) {
                methodItemPosition = sClassRecyclerView.getMethod("getChildPosition", android.view.View.class);
            }
            isV7RecyclerViewCached = true;
        } catch (Throwable ignored) {
        }
    }

    public static boolean isInstanceOfV7RecyclerView(Object object) {
        return isInstanceOf(object, RECYCLER_VIEW);
    }

    public static boolean isInstanceOfV4ViewPager(Object object) {
        return isInstanceOf(object, VIEW_PAGER);
    }

    public static boolean isInstanceOfV4Fragment(Object object) {
        return isInstanceOf(object, FRAGMENT);
    }

    public static synchronized void cacheV4ViewPager() {
        if (isV4ViewPagerCached) {
            return;
        }
        try {
            Class<?> pager = Class.forName(VIEW_PAGER);
            Class<?> itemInfo = Class.forName(VIEW_PAGER + "$ItemInfo");
            fieldmItems = pager.getDeclaredField("mItems");
            fieldmItems.setAccessible(true);
            fieldPosition = itemInfo.getDeclaredField("position");
            fieldPosition.setAccessible(true);
            fieldObject = itemInfo.getDeclaredField("object");
            fieldObject.setAccessible(true);
            isV4ViewPagerCached = true;
        } catch (Throwable e) {
            LogUtil.e("DA.ReflectorUtil", "cacheV4ViewPager failed: " + e);
        }
    }

    private static boolean isInstanceOf(Object object, String className) {
        if (object == null) {
            return false;
        }
        for (Class<?> c = object.getClass(); c != null; c = c.getSuperclass()) {
            if (className.equals(c.getName())) {
                return true;
            }
        }
        return false;
    }
}
